/*
 * Opens the action's target URI with an ACTION_VIEW intent, then asks
 * Notificare.shared().createReply to record a reply whose data holds that target. The intent
 * starts from the attached Activity or, when there is none, from the application context.
 * handleAction returns true once the intent has started. It returns false when the target is null
 * or empty or no app can handle it, and each of those paths first calls callback.onError with
 * notificare_action_failed. The caller's callback goes to AppReplyCallback together with this
 * action.
 */
package re.notifica.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;

import unnamed.AppReplyCallback;

public class App extends NotificationAction {

    public static final String tag = App.class.getSimpleName();

    public App(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {
        Boolean success;

        // A null or empty target skips both the launch and the reply and goes straight to the
        // error branch.
        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAction().getTarget()));
            // With no Activity the launch goes through the application context. That context has
            // no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed.
            // With no app to open the target, the action fails and no reply is created.
            try {
                if (getActivity() == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Notificare.shared().getApplicationContext().startActivity(intent);
                } else {
                    getActivity().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                callback.onError(new NotificareError(R.string.notificare_action_failed));
                return false;
            }

            // create reply
            HashMap<String, Object> data = new HashMap<String, Object>();
            // The reply data has a single entry, "target", holding the raw target string.
            data.put("target", getAction().getTarget());

            Notificare.shared().createReply(
                    getNotification().getNotificationId(),
                    getAction().getLabel(),
                    data,
                    new AppReplyCallback(this, callback)
            );

            // True only reports that the intent started; the reply's outcome goes through
            // AppReplyCallback instead.
            success = true;

        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
            success = false;
        }

        return success;
    }
}

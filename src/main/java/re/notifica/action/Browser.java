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

import unnamed.BrowserReplyCallback;

/**
 * Opens the action target as a URI with ACTION_VIEW, then records a reply with the target as data.
 */
public class Browser extends NotificationAction {

    public static final String tag = Browser.class.getSimpleName();

    public Browser(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {
        Boolean success;
        // A null or empty target reports notificare_action_failed and returns false. No intent is
        // sent and no reply is created.
        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {

            Uri targetUri = Uri.parse(getAction().getTarget());

            Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);

            // Without an Activity, starting from the application context requires
            // FLAG_ACTIVITY_NEW_TASK. The other two flags keep this launch out of recents and
            // clear activities above it.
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
            data.put("target", getAction().getTarget());

            // The outcome reaches the caller through BrowserReplyCallback. The return value only
            // says whether the target was opened.
            Notificare.shared().createReply(
                    getNotification().getNotificationId(),
                    getAction().getLabel(),
                    data,
                    new BrowserReplyCallback(this, callback)
            );

            success = true;

        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
            success = false;
        }

        return success;
    }
}

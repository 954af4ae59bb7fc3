/*
 * Opens the action's target by starting an ACTION_VIEW intent through an app chooser, then records
 * a reply with the target in its data via createReply and TelephoneReplyCallback. It returns true
 * only when the chooser starts. A null or empty target reports notificare_action_failed, and no
 * handling app reports notificare_action_error_no_dialer; each returns false.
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

import unnamed.TelephoneReplyCallback;

public class Telephone extends NotificationAction {

    public static final String tag = Telephone.class.getSimpleName();

    public Telephone(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {

        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {

            // Unlike in SMS, no scheme is added: the target is parsed as a whole URI, so a target
            // of tel:12345 is used as it stands.
            Uri targetUri = Uri.parse(getAction().getTarget());

            Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);

            try {

                if (getActivity() == null) {
                    // With no Activity, an untitled chooser is started from the application
                    // context with FLAG_ACTIVITY_NEW_TASK; it also clears the top and stays out of
                    // recents.
                    Intent chooser = Intent.createChooser(intent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Notificare.shared().getApplicationContext().startActivity(chooser);
                } else {
                    getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getText(R.string.notificare_action_title_intent_telephone)));
                }

                // create reply
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("target", getAction().getTarget());

                Notificare.shared().createReply(
                        getNotification().getNotificationId(),
                        getAction().getLabel(),
                        data,
                        new TelephoneReplyCallback(this, callback)
                );

                // Reached only when startActivity did not throw, so no reply is recorded for a
                // failed launch.
                return true;

            } catch (ActivityNotFoundException e) {
                callback.onError(new NotificareError(R.string.notificare_action_error_no_dialer));
            }
        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
        }

        return false;
    }
}

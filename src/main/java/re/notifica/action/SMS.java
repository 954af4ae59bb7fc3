/*
 * Opens an SMS composer for the action's target through an app chooser. Once the chooser starts,
 * it records a reply whose data holds the target via createReply and SmsReplyCallback. A null or
 * empty target reports notificare_action_failed, and no app to handle the intent reports
 * notificare_action_error_no_sms_clients; both return false after calling callback.onError.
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

import unnamed.SmsReplyCallback;

public class SMS extends NotificationAction {
    public static final String tag = SMS.class.getSimpleName();


    public SMS(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {

        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {

            // fromParts builds the URI from the bare target, so a target of 12345 becomes
            // sms:12345 and the target needs no scheme of its own.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", getAction().getTarget(), null));

            try {

                if (getActivity() == null) {
                    // Without an Activity the chooser is untitled and started from the application
                    // context, which needs FLAG_ACTIVITY_NEW_TASK.
                    Intent chooser = Intent.createChooser(i, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Notificare.shared().getApplicationContext().startActivity(chooser);
                } else {
                    getActivity().startActivity(Intent.createChooser(i, getActivity().getResources().getText(R.string.notificare_action_title_intent_sms)));
                }

                // create reply
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("target", getAction().getTarget());

                Notificare.shared().createReply(
                        getNotification().getNotificationId(),
                        getAction().getLabel(),
                        data,
                        new SmsReplyCallback(this, callback)
                );

                // The reply is created only on this path, after the chooser has started without
                // throwing.
                return true;

            } catch (ActivityNotFoundException e) {
                callback.onError(new NotificareError(R.string.notificare_action_error_no_sms_clients));
            }
        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
        }

        return false;
    }

}

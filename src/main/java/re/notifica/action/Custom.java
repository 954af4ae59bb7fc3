/*
 * Hands the action's target to the app as an explicit broadcast, then asks createReply to record a
 * reply with the target in its data. The broadcast uses the action
 * re.notifica.intent.action.CustomAction, is addressed to the class returned by
 * getIntentReceiver(), and carries the target as its data URI. A null or empty target instead
 * calls callback.onError with notificare_action_failed and returns false.
 */
package re.notifica.action;

import android.app.Activity;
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

import unnamed.CustomReplyCallback;

public class Custom extends NotificationAction {

    public static final String tag = Custom.class.getSimpleName();

    public Custom(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {
        Boolean success;

        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {

            // setClass makes the broadcast explicit, so only the configured receiver class gets
            // it.
            Intent intent = new Intent()
                    .setAction("re.notifica.intent.action.CustomAction")
                    .setClass(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver())
                    .setData(Uri.parse(getAction().getTarget()));

            // Without an Activity the broadcast goes through the application context, as the other
            // actions do.
            (getActivity() != null ? getActivity() : Notificare.shared().getApplicationContext()).sendBroadcast(intent);

            // create reply
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("target", getAction().getTarget());

            Notificare.shared().createReply(
                    getNotification().getNotificationId(),
                    getAction().getLabel(),
                    data,
                    new CustomReplyCallback(this, callback)
            );

            // No catch surrounds the broadcast, so once a target is present the method always
            // reaches here and returns true.
            success = true;

        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
            success = false;
        }

        return success;
    }
}

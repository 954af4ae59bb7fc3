/*
 * Opens an email composer addressed to the action's target through an app chooser, then records a
 * reply with the target in its data via createReply and MailReplyCallback. A null or empty target
 * reports notificare_action_failed, and a chooser that cannot start reports
 * notificare_action_error_no_email_clients. Both failures return false, and the reply is created
 * only after the chooser has started.
 */
package re.notifica.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;

import unnamed.MailReplyCallback;

public class Mail extends NotificationAction {
    public static final String tag = Mail.class.getSimpleName();


    public Mail(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @SuppressLint("InlinedApi")
    @Override
    public Boolean handleAction(final NotificareCallback<NotificarePendingResult> callback) {

        if (getAction().getTarget() != null && getAction().getTarget().length() > 0) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            intent.setType("message/rfc822");
            // EXTRA_EMAIL expects a String array of recipients, so the single target is wrapped in
            // a one-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getAction().getTarget()});

            // From Honeycomb on FLAG_ACTIVITY_CLEAR_TASK is also set. It was added in API 11, hence
            // the InlinedApi suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setFlags replaces any earlier flags on the inner intent, which the chooser then
                // starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try {
                if (getActivity() == null) {
                    // With no Activity the chooser has no title, and the flags go on the chooser
                    // because the application context has no task of its own.
                    Intent chooser = Intent.createChooser(intent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Notificare.shared().getApplicationContext().startActivity(chooser);
                } else {
                    // Here the chooser gets a localized title from
                    // notificare_action_title_intent_email.
                    getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getText(R.string.notificare_action_title_intent_email)));
                }

                // create reply
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("target", getAction().getTarget());

                Notificare.shared().createReply(
                        getNotification().getNotificationId(),
                        getAction().getLabel(),
                        data,
                        new MailReplyCallback(this, callback)
                );

                return true;

            } catch (ActivityNotFoundException e) {
                callback.onError(new NotificareError(R.string.notificare_action_error_no_email_clients));
            }
        } else {
            callback.onError(new NotificareError(R.string.notificare_action_failed));
        }

        return false;
    }

}

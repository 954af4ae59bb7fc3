/*
 * First stage of a Callback action that calls a webhook. Once the webhook call succeeds, it
 * creates a reply on the shared Notificare instance, with the action label and an extra map
 * holding the action target. WebhookSuccessCallback then completes the caller's callback using
 * this object's fields. A failed webhook ends the action with a generic action-failed error.
 */
package unnamed;

import java.util.HashMap;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Callback;
import re.notifica.util.Log;

public class WebhookLoggingCallback implements NotificareCallback {
    public WebhookLoggingCallback(Callback action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Callback.tag, "Webhook called");
        HashMap extra = new HashMap();
        extra.put("target", action.getAction().getTarget());
        // The caller's callback is not notified here. It hears the outcome only after the reply
        // request completes.
        Notificare.shared().createReply(action.getNotification().getNotificationId(), action.getAction().getLabel(), extra, new WebhookSuccessCallback(this));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Callback.tag, "Error calling webhook", error);
        // The webhook error is only logged, and no reply is created on this path.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Callback action;
    final NotificareCallback callback;
}

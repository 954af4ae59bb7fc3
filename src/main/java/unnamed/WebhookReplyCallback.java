/*
 * Reports the outcome of the reply request for a Callback action to the caller's callback. Success
 * yields a pending result with code 0 for the action's notification and action. Any error is
 * logged and turned into a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Callback;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

/**
 * Completes a Callback action that has no webhook target. It reports the action result once the
 * reply has been created.
 */
public class WebhookReplyCallback implements NotificareCallback {
    public WebhookReplyCallback(Callback action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a Boolean throws ClassCastException before the caller hears
        // anything.
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Callback.tag, "Webhook called successfully");
        // The Boolean value is not inspected; the success path alone produces the pending result.
        callback.onSuccess(new NotificarePendingResult(action.getNotification(), 0, action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Callback.tag, "Error calling webhook", error);
        // The original error is not forwarded; the caller gets only the action-failed message.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Callback action;
    final NotificareCallback callback;
}

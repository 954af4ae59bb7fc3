/*
 * Final stage after WebhookLoggingCallback. When the reply is created, it completes the parent's
 * caller callback with a pending result for the parent's notification and action, with code 0. A
 * failed reply is logged and reported as a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Callback;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

class WebhookSuccessCallback implements NotificareCallback {
    WebhookSuccessCallback(WebhookLoggingCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Callback.tag, "Webhook called successfully");
        // All state comes from the parent, so the parent's callback and action decide who is
        // notified and with what.
        parent.callback.onSuccess(new NotificarePendingResult(parent.action.getNotification(), 0, parent.action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Callback.tag, "Error calling webhook", error);
        // Only the generic action-failed error reaches the caller; the reply error itself is only
        // logged.
        parent.callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final WebhookLoggingCallback parent;
}

/*
 * Finishes a Custom action after its reply has been logged. Success passes the caller a pending
 * result with code 0 built from the action's notification and action. Failure is logged and
 * replaced by a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Custom;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class CustomReplyCallback implements NotificareCallback {
    public CustomReplyCallback(Custom action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Custom.tag, "Reply logged");
        // The Boolean result is ignored; only the success path matters.
        callback.onSuccess(new NotificarePendingResult(action.getNotification(), 0, action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Custom.tag, "Error logging reply", error);
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Custom action;
    final NotificareCallback callback;
}

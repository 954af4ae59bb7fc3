/*
 * Finishes a Mail action once its reply has been logged. The caller's callback receives a pending
 * result with code 0 for the action's notification and action. A logging error is logged and
 * replaced by a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Mail;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class MailReplyCallback implements NotificareCallback {
    public MailReplyCallback(Mail action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Mail.tag, "Reply logged");
        // The Boolean result is not inspected; reaching onSuccess is enough.
        callback.onSuccess(new NotificarePendingResult(action.getNotification(), 0, action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Mail.tag, "Error logging reply", error);
        // The original error does not reach the caller, only the action-failed message.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Mail action;
    final NotificareCallback callback;
}

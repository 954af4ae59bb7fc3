/*
 * Finishes an SMS action once its reply has been logged. Success gives the caller a pending result
 * with code 0 for the action's notification and action. Failure is logged and replaced by a
 * generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.SMS;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class SmsReplyCallback implements NotificareCallback {
    public SmsReplyCallback(SMS action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(SMS.tag, "Reply logged");
        // The Boolean result is ignored; only the success path is used.
        callback.onSuccess(new NotificarePendingResult(action.getNotification(), 0, action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(SMS.tag, "Error logging reply", error);
        // The caller sees only the action-failed string resource, not the logged cause.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final SMS action;
    final NotificareCallback callback;
}

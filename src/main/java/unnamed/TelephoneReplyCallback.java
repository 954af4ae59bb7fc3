/*
 * Finishes a Telephone action once its reply has been logged. A logged reply is turned into a
 * pending result with code 0 for the action's notification and action. A logging failure reaches
 * the caller as a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.Telephone;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class TelephoneReplyCallback implements NotificareCallback {
    public TelephoneReplyCallback(Telephone action, NotificareCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(Telephone.tag, "Reply logged");
        // The Boolean value is not read; reaching this method is what counts as success.
        callback.onSuccess(new NotificarePendingResult(action.getNotification(), 0, action.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(Telephone.tag, "Error logging reply", error);
        // The original error is logged here and replaced with a new one from the action-failed
        // string.
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final Telephone action;
    final NotificareCallback callback;
}

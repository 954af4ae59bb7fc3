/*
 * Finishes an App action once its reply has been logged. On success the caller's callback gets a
 * pending result for the action's notification and action with code 0. On failure the logged error
 * is swapped for a generic action-failed error.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.action.App;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

public class AppReplyCallback implements NotificareCallback {
    public AppReplyCallback(App app, NotificareCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a Boolean throws ClassCastException here, before the caller's
        // callback is reached.
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(App.tag, "Reply logged");
        callback.onSuccess(new NotificarePendingResult(app.getNotification(), 0, app.getAction()));
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(App.tag, "Error logging reply", error);
        callback.onError(new NotificareError(R.string.notificare_action_failed));
    }

    final App app;
    final NotificareCallback callback;
}

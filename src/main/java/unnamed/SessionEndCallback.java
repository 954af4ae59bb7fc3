/*
 * Receives the outcome of logging the end-of-session event sent by SessionLoggingTask and only
 * writes a log line. Neither success nor failure is passed on.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.NotificareLogger;
import re.notifica.util.Log;

class SessionEndCallback implements NotificareCallback {
    SessionEndCallback(SessionLoggingTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a Boolean throws ClassCastException before logging.
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(NotificareLogger.TAG, "logged end session event");
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(NotificareLogger.TAG, "error logging event", error);
    }

    final SessionLoggingTask task;
}

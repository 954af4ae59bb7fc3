/*
 * Receives the outcome of logging a named event and only writes a log line. A success logs the
 * event name, a failure logs the error, and neither outcome is passed on to another callback.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.NotificareLogger;
import re.notifica.util.Log;

public class EventCallback implements NotificareCallback {
    public EventCallback(NotificareLogger logger, String eventName) {
        this.logger = logger;
        event = eventName;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a Boolean throws ClassCastException before logging.
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(NotificareLogger.TAG, "logged event " + event);
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(NotificareLogger.TAG, "error logging event", error);
    }

    final NotificareLogger logger;
    final String event;
}

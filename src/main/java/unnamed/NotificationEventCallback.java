/*
 * Receives the outcome of logging a notification event and only writes a log line. A success logs
 * the stored event label, a failure logs the error, and neither is passed on.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.NotificareLogger;
import re.notifica.util.Log;

public class NotificationEventCallback implements NotificareCallback {
    public NotificationEventCallback(NotificareLogger logger, String event) {
        this.logger = logger;
        eventLabel = event;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a Boolean throws ClassCastException before anything is logged.
        handleLogged((Boolean) result);
    }

    public void handleLogged(Boolean result) {
        Log.d(NotificareLogger.TAG, "logged notification event " + eventLabel);
    }

    @Override
    public void onError(NotificareError error) {
        Log.e(NotificareLogger.TAG, "error logging event", error);
    }

    final NotificareLogger logger;
    final String eventLabel;
}

package unnamed;

import java.util.Date;
import java.util.HashMap;

import re.notifica.NotificareLogger;
import re.notifica.util.Log;

/**
 * Sends an application Close event once the session has been idle long enough.
 */
public class SessionLoggingTask implements Runnable {
    public SessionLoggingTask(NotificareLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        // All three must hold: a session is active, the counter is at most 0, and the time since
        // the session's end date is at least the session timeout.
        if (logger.isSessionActive() && NotificareLogger.readSessionCount(logger) <= 0 && (new Date()).getTime() - NotificareLogger.readSessionEndDate(logger).getTime() >= logger.getSessionTimeout()) {
            Log.d(NotificareLogger.TAG, "logging session");
            HashMap data = new HashMap();
            // session length in seconds
            double length = (double) (NotificareLogger.readSessionEndDate(logger).getTime() - NotificareLogger.readSessionStartDate(logger).getTime()) / 1000D;
            data.put("length", length);
            NotificareLogger.readNotificare(logger).createEvent(NotificareLogger.readSessionId(logger), "re.notifica.event.application.Close", data, new SessionEndCallback(this));
            NotificareLogger.endSessionNow(logger);
        } else {
            Log.d(NotificareLogger.TAG, "not logging session");
        }
    }

    final NotificareLogger logger;
}

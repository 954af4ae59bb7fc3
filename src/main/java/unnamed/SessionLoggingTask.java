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
        // All three must hold: a() is true, the counter is at most 0, and the time since b is at
        // least the threshold c.
        if (logger.a() && NotificareLogger.a(logger) <= 0 && (new Date()).getTime() - NotificareLogger.b(logger).getTime() >= NotificareLogger.c(logger)) {
            Log.d(NotificareLogger.a, "logging session");
            HashMap data = new HashMap();
            // session length in seconds
            double length = (double) (NotificareLogger.b(logger).getTime() - NotificareLogger.d(logger).getTime()) / 1000D;
            data.put("length", Double.valueOf(length));
            NotificareLogger.f(logger).createEvent(NotificareLogger.e(logger), "re.notifica.event.application.Close", data, new SessionEndCallback(this));
            NotificareLogger.g(logger);
        } else {
            Log.d(NotificareLogger.a, "not logging session");
        }
    }

    final NotificareLogger logger;
}

/*
 * Logs the result of a time-zone update made for the system event receiver. onSuccess delegates to
 * onTimeZoneUpdated, which logs at debug level whatever Boolean it receives, including false.
 * Errors are logged with the error attached.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.receiver.SystemEventReceiver;
import re.notifica.util.Log;

public class TimeZoneUpdateCallback implements NotificareCallback<Boolean> {
    final SystemEventReceiver receiver;

    public TimeZoneUpdateCallback(SystemEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean updated) {
        this.onTimeZoneUpdated(updated);
    }

    public void onTimeZoneUpdated(Boolean updated) {
            Log.d(SystemEventReceiver.getTag(), "Successfully updated time zone");
    }

    public void onError(NotificareError error) {
        Log.e(SystemEventReceiver.getTag(), "Error updating time zone", error);
    }
}

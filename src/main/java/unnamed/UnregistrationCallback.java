/*
 * Logs the outcome of unregistering the device from Notificare: success at info level, failure at
 * error level with the NotificareError attached. onSuccess delegates to onUnregistered, which logs
 * whatever Boolean it receives.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class UnregistrationCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;

    public UnregistrationCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean success) {
        this.onUnregistered(success);
    }

    public void onUnregistered(Boolean success) {
        Log.i(DefaultIntentReceiver.getTag(), "Successfully unregistered device from Notificare");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error unregistering device", error);
    }
}

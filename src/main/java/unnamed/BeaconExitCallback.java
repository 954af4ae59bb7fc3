/*
 * Logs whether triggering a beacon-exit event succeeded or failed. onSuccess delegates to
 * onBeaconExited, which logs at info level whatever Boolean it receives, including false. Errors
 * are logged with the NotificareError attached.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class BeaconExitCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;

    public BeaconExitCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean exited) {
        this.onBeaconExited(exited);
    }

    public void onBeaconExited(Boolean exited) {
        Log.i(DefaultIntentReceiver.getTag(), "Triggered beacon exit");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error triggering beacon exit", error);
    }
}

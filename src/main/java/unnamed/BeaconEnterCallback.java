/*
 * Logs whether triggering a beacon-enter event succeeded or failed. onSuccess delegates to
 * onBeaconEntered, which logs at info level whatever Boolean it receives, including false. Errors
 * are logged with the NotificareError attached.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class BeaconEnterCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;

    public BeaconEnterCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean entered) {
        this.onBeaconEntered(entered);
    }

    public void onBeaconEntered(Boolean entered) {
        Log.i(DefaultIntentReceiver.getTag(), "Triggered beacon enter");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error triggering beacon enter", error);
    }
}

/*
 * Logs whether triggering a region-enter event succeeded or failed. onSuccess delegates to
 * onRegionEntered, which logs at info level whatever Boolean it receives, including false. Errors
 * are logged with the NotificareError attached.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class RegionEnterCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;

    public RegionEnterCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean entered) {
        this.onRegionEntered(entered);
    }

    public void onRegionEntered(Boolean entered) {
        Log.i(DefaultIntentReceiver.getTag(), "Triggered region enter");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error triggering region enter", error);
    }
}

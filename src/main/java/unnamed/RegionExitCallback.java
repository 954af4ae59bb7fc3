/*
 * Logs whether triggering a region-exit event succeeded or failed. onSuccess delegates to
 * onRegionExited, which logs at info level whatever Boolean it receives, including false. Errors
 * are logged with the NotificareError attached.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class RegionExitCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;

    public RegionExitCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(Boolean exited) {
        this.onRegionExited(exited);
    }

    public void onRegionExited(Boolean exited) {
        Log.i(DefaultIntentReceiver.getTag(), "Triggered region exit");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error triggering region exit", error);
    }
}

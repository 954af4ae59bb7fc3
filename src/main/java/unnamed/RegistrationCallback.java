/*
 * Logs the outcome of registering the device with Notificare: success at info level, failure at
 * error level with the NotificareError attached. onSuccess delegates to onRegistered, which writes
 * a fixed message that does not include the registration ID.
 */
package unnamed;

import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class RegistrationCallback implements NotificareCallback<String> {
    final DefaultIntentReceiver receiver;

    public RegistrationCallback(DefaultIntentReceiver receiver) {
        this.receiver = receiver;
    }

    public void onSuccess(String registrationId) {
        this.onRegistered(registrationId);
    }

    public void onRegistered(String registrationId) {
        Log.i(DefaultIntentReceiver.getTag(), "Successfully registered device to Notificare");
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error registering device", error);
    }
}

/*
 * Handles the reply to a request that clears all device tags. onStart only logs. onCompleted
 * forwards any response error to the caller. Otherwise it empties the device tag collection held
 * by the Notificare instance and reports true.
 */
package unnamed;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.api.Callback;
import re.notifica.api.Response;
import re.notifica.util.Log;

public class ClearDeviceTagsCallback implements Callback {
    public ClearDeviceTagsCallback(Notificare notificare, NotificareCallback callback) {
        this.notificare = notificare;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Response response) {
        Log.d(Notificare.TAG, "Request completed: clearDevicetags: " + response.getResponseCode());
        if (response.getError() != null) {
            Log.d(Notificare.TAG, response.getError().getMessage());
            callback.onError(response.getError());
        } else {
            Log.v(Notificare.TAG, response.getResponseString());
            Log.d(Notificare.TAG, "device tags cleared from API");
            // The local tags are cleared only after the API reported no error, so a failed request
            // keeps them all.
            notificare.getDeviceTags().clear();
            callback.onSuccess(true);
        }
    }

    @Override
    public void onStart() {
        Log.d(Notificare.TAG, "Request started: clearDeviceTags");
    }

    final Notificare notificare;
    final NotificareCallback callback;
}

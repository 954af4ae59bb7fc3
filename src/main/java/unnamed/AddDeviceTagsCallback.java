/*
 * Handles the reply to a request that adds tags to the device. onStart only logs. onCompleted
 * either passes the response error to the caller's callback, or, on success, merges the requested
 * tags into the device tag collection held by the Notificare instance and reports true.
 */
package unnamed;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.api.Callback;
import re.notifica.api.Response;
import re.notifica.util.Log;

public class AddDeviceTagsCallback implements Callback {
    public AddDeviceTagsCallback(Notificare notificare, NotificareCallback callback, List tags) {
        this.notificare = notificare;
        this.callback = callback;
        this.tags = tags;
    }

    @Override
    public void onCompleted(Response response) {
        Log.d(Notificare.TAG, "Request completed: addDeviceTags: " + response.getResponseCode());
        if (response.getError() != null) {
            Log.d(Notificare.TAG, response.getError().getMessage());
            callback.onError(response.getError());
        } else {
            Log.d(Notificare.TAG, response.getResponseString());
            Log.i(Notificare.TAG, "device tags added on API");
            // The local collection is changed only in this branch, after the API reported no
            // error, so a failed request leaves it as it was.
            notificare.getDeviceTags().addAll(tags);
            callback.onSuccess(true);
        }
    }

    @Override
    public void onStart() {
        Log.d(Notificare.TAG, "Request started: addDeviceTags");
    }

    final Notificare notificare;
    final NotificareCallback callback;
    final List tags;
}

/*
 * Handles the reply to a request that removes one tag from the device. onStart only logs.
 * onCompleted forwards a response error to the caller. Otherwise it removes the tag from the
 * device tag collection held by the Notificare instance and reports true.
 */
package unnamed;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.api.Callback;
import re.notifica.api.Response;
import re.notifica.util.Log;

public class RemoveDeviceTagCallback implements Callback {
    public RemoveDeviceTagCallback(Notificare notificare, NotificareCallback callback, String tag) {
        this.notificare = notificare;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onCompleted(Response response) {
        Log.d(Notificare.TAG, "Request completed: removeDeviceTag: " + response.getResponseCode());
        if (response.getError() != null) {
            Log.d(Notificare.TAG, response.getError().getMessage());
            callback.onError(response.getError());
        } else {
            Log.v(Notificare.TAG, response.getResponseString());
            Log.i(Notificare.TAG, "device tag removed from API");
            // Changed only after the API reported no error. A tag not held locally leaves the
            // collection as it was, and success is still reported.
            notificare.getDeviceTags().remove(tag);
            callback.onSuccess(true);
        }
    }

    @Override
    public void onStart() {
        Log.d(Notificare.TAG, "Request started: removeDeviceTag");
    }

    final Notificare notificare;
    final NotificareCallback callback;
    final String tag;
}

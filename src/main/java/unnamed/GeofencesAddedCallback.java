/*
 * Reports the outcome of adding geofences through Google Play services by logging it. A failed
 * Status is logged as an error with its message, and a successful one as info.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import re.notifica.Notificare;
import re.notifica.util.Log;

public class GeofencesAddedCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
        // The result must be a Status, or the cast throws ClassCastException.
        handleStatus((Status) result);
    }

    GeofencesAddedCallback(Notificare notificare) {
        this.notificare = notificare;
    }

    public void handleStatus(Status status) {
        if (!status.isSuccess())
            Log.e(Notificare.TAG, "Error adding geofences: " + status.getStatusMessage());
        else
            Log.i(Notificare.TAG, "Geofences added");
    }

    final Notificare notificare;
}

/*
 * Second step of the location chain. LocationUpdateCallback creates this after a location update
 * succeeds, and the fetched nearest geofences are passed to Notificare's refreshGeofences. On
 * error only a log line is written and no refresh is requested.
 */
package unnamed;

import com.google.android.gms.location.Geofence;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

class GeofenceFetchCallback implements NotificareCallback<List<Geofence>> {
    /**
     * Link back to the location callback whose successful update started this fetch.
     */
    final LocationUpdateCallback locationCallback;

    GeofenceFetchCallback(LocationUpdateCallback callback) {
        this.locationCallback = callback;
    }

    public void onSuccess(List<Geofence> geofences) {
        this.onGeofencesFetched(geofences);
    }

    public void onGeofencesFetched(List<Geofence> geofences) {
        Log.i(DefaultIntentReceiver.getTag(), "Nearest geofences fetched");
        Notificare.shared().refreshGeofences(geofences);
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error fetching geofences", error);
    }
}

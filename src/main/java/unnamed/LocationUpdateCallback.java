/*
 * Reacts to the result of sending a device location to Notificare. When the update reports true,
 * it fetches the nearest geofences for that same location, chaining into GeofenceFetchCallback. A
 * false result or an error ends the chain with a log line.
 */
package unnamed;

import android.location.Location;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

public class LocationUpdateCallback implements NotificareCallback<Boolean> {
    final DefaultIntentReceiver receiver;
    /**
     * Location that was sent, reused as the argument to fetchNearestGeofences.
     */
    final Location location;

    public LocationUpdateCallback(DefaultIntentReceiver receiver, Location location) {
        this.receiver = receiver;
        this.location = location;
    }

    public void onSuccess(Boolean updated) {
        this.onLocationUpdated(updated);
    }

    public void onLocationUpdated(Boolean updated) {
        // Auto-unboxing: a null result would throw NullPointerException on this check.
        if (updated) {
            Log.i(DefaultIntentReceiver.getTag(), "Successfully updated location");

            Notificare.shared().fetchNearestGeofences(location, new GeofenceFetchCallback(this));
        } else {
            Log.i(DefaultIntentReceiver.getTag(), "No updated location");
        }
    }

    public void onError(NotificareError error) {
        Log.e(DefaultIntentReceiver.getTag(), "Error updating location", error);
    }
}

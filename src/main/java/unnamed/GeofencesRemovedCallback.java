/*
 * Continues a geofence replacement after the geofences tied to the pending intent are removed. On
 * success it registers the pending geofences held by the Notificare instance, using its location
 * client and geofence pending intent. It then chains GeofencesAddedCallback to log that second
 * result. A failed removal is only logged and nothing is added.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import re.notifica.Notificare;
import re.notifica.util.Log;

public class GeofencesRemovedCallback implements ResultCallback
{
    @Override
    public void onResult(Result result)
    {
        handleStatus((Status)result);
    }

    public GeofencesRemovedCallback(Notificare notificare)
    {
        this.notificare = notificare;
    }

    public void handleStatus(Status status)
    {
        if(!status.isSuccess())
        {
            Log.e(Notificare.TAG, "Error removing geofences for pendingIntent: " + status.getStatusMessage());
        } else
        {
            Log.i(Notificare.TAG, "Geofences removed for pendingIntent");
            // Adding is skipped when the pending list is null or empty, or when the location
            // client is null or not connected. Nothing here retries later.
            if(Notificare.readPendingGeofences(notificare) != null && Notificare.readPendingGeofences(notificare).size() > 0 && Notificare.readLocationClient(notificare) != null && Notificare.readLocationClient(notificare).isConnected())
            {
                Log.d(Notificare.TAG, "Adding new geofences");
                // The request is built from the same pending list just checked, read again from
                // the instance.
                GeofencingRequest geofencingRequest = (new GeofencingRequest.Builder()).addGeofences(Notificare.readPendingGeofences(notificare)).build();
                // This call returns before the geofences are added; GeofencesAddedCallback logs
                // the Status once it arrives.
                LocationServices.GeofencingApi.addGeofences(Notificare.readLocationClient(notificare), geofencingRequest, Notificare.readGeofencePendingIntent(notificare)).setResultCallback(new GeofencesAddedCallback(notificare));
            }
        }
    }

    final Notificare notificare;
}

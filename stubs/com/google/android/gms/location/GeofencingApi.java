// Stand-in for Google Play services' GeofencingApi (not served by any registry): keeps the registered
// geofences in memory; nothing is monitored.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingApi {
    private final List<Geofence> geofences = new ArrayList<Geofence>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        if (!isConnected(client)) {
            return notConnected();
        }
        // Nothing is monitored or sent to the PendingIntent, and the request's initial trigger is
        // ignored.
        for (Geofence geofence : request.getGeofences()) {
            removeById(geofence.getRequestId());
            geofences.add(geofence);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        if (!isConnected(client)) {
            return notConnected();
        }
        // Clears every geofence whatever the PendingIntent, while Play services removes only those
        // added with that PendingIntent.
        geofences.clear();
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        if (!isConnected(client)) {
            return notConnected();
        }
        for (String requestId : requestIds) {
            removeById(requestId);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<Geofence>(geofences);
    }

    private void removeById(String requestId) {
        Iterator<Geofence> it = geofences.iterator();
        while (it.hasNext()) {
            String id = it.next().getRequestId();
            if (id == null ? requestId == null : id.equals(requestId)) {
                it.remove();
            }
        }
    }

    private static boolean isConnected(GoogleApiClient client) {
        return client != null && client.isConnected();
    }

    private static PendingResult<Status> notConnected() {
        return new PendingResult<Status>(new Status(13, "client not connected"));
    }
}

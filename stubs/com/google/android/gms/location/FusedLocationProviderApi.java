// Stand-in for Google Play services' FusedLocationProviderApi (not served by any registry): keeps the
// requested updates and a location set through setMockLocation; no device or network is used.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private LocationRequest request;
    private PendingIntent callbackIntent;
    private Location lastLocation;

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            PendingIntent callbackIntent) {
        if (!isConnected(client)) {
            return notConnected();
        }
        this.request = request;
        this.callbackIntent = callbackIntent;
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            PendingIntent callbackIntent) {
        if (!isConnected(client)) {
            return notConnected();
        }
        this.request = null;
        this.callbackIntent = null;
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /**
     * Returns only what setMockLocation last stored; Play services gives the device's last fused
     * fix.
     */
    public synchronized Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }

    /**
     * No mock mode is needed here, whereas Play services accepts a mock location only after
     * setMockMode(true).
     */
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        if (!isConnected(client)) {
            return notConnected();
        }
        PendingIntent target;
        synchronized (this) {
            lastLocation = location;
            target = callbackIntent;
        }
        if (target != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_LOCATION_CHANGED, location);
            try {
                target.send(client.getContext(), 0, intent);
            } catch (PendingIntent.CanceledException e) {
                // The receiver is gone; the location is still kept as the last one.
            }
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public synchronized boolean isRequestingUpdates() {
        return callbackIntent != null;
    }

    private static boolean isConnected(GoogleApiClient client) {
        return client != null && client.isConnected();
    }

    private static PendingResult<Status> notConnected() {
        return new PendingResult<Status>(new Status(13, "client not connected"));
    }
}

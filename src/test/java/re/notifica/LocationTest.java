/*
 * Drives the Notificare SDK's location and geofence handling end to end. A device is registered,
 * location updates are enabled, and mock locations and sends of the SDK's geofence PendingIntent
 * feed the SDK with positions and region transitions. Results are read from LocationServices'
 * GeofencingApi and FusedLocationApi, from the AltBeacon BeaconManager's monitored regions, and
 * from the devices, triggers and events held by the api object inherited from AppTest. Work that
 * finishes later is awaited with waitFor. Readers of the api lists hold each list's lock while
 * iterating.
 */
package re.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SimpleGeofence;
import com.zendaren.cndradar.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Location updates and region transitions, delivered as the location stand-ins deliver them.
 */
public class LocationTest extends AppTest {

    /**
     * Request id of the geofence expected nearest to the coordinates used in
     * locatedAtCoventGarden. It is used for the transitions and for the beacon lookup.
     */
    private static final String COVENT_GARDEN = "region-covent-garden";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The provider name "fused" matches the fused location provider. Only latitude and longitude
     * are set; every other Location field keeps its default.
     */
    static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Keeps request ids in the order getGeofences returns them, so callers can check ranking as
     * well as membership.
     */
    static List<String> geofenceIds() {
        List<String> ids = new ArrayList<String>();
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /** Enables location updates and moves the device to Covent Garden; returns the device id. */
    static String locatedAtCoventGarden() throws Exception {
        String deviceId = registered();
        Notificare notificare = Notificare.shared();
        notificare.enableLocationUpdates();
        // A geofence left from before: the refresh removes it.
        LocationServices.GeofencingApi.addGeofences(Notificare.readLocationClient(notificare), new GeofencingRequest.Builder()
                .addGeofence(new Geofence.Builder().setRequestId("region-old").build()).build(), null);
        // The mock location starts the geofence refresh. The wait ends once region-old has been
        // removed, and callers then expect the new geofences to be in place.
        LocationServices.FusedLocationApi.setMockLocation(Notificare.readLocationClient(notificare), at(51.5117, -0.1227));
        waitFor(() -> !geofenceIds().contains("region-old"));
        return deviceId;
    }

    /**
     * Matches on both type and device id, so triggers recorded for other devices are ignored.
     */
    private List<JSONObject> triggers(String type, String deviceId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (api.triggers) {
            for (JSONObject trigger : api.triggers) {
                if (type.equals(trigger.optString("type")) && deviceId.equals(trigger.optString("deviceID"))) {
                    found.add(trigger);
                }
            }
        }
        return found;
    }

    private void transition(int transition, String regionId) throws Exception {
        // Sends the SDK's own geofence PendingIntent with extras shaped like a GeofencingEvent:
        // the transition code and a one-element list of request ids.
        Notificare.readGeofencePendingIntent(Notificare.shared()).send(context, 0, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, new ArrayList<String>(Collections.singletonList(regionId))));
    }

    private static List<String> monitored(BeaconManager manager) {
        List<String> ids = new ArrayList<String>();
        for (Region region : manager.getMonitoredRegions()) {
            ids.add(region.getUniqueId());
        }
        // Sorted so the comparison does not depend on the order the manager's collection iterates
        // in.
        Collections.sort(ids);
        return ids;
    }

    private JSONObject sessions(String deviceId) {
        synchronized (api.events) {
            for (JSONObject event : api.events) {
                // Returns the data of the first matching region session event, or null while none
                // has arrived; the test's waitFor relies on that null.
                if ("re.notifica.event.region.Session".equals(event.optString("type")) && deviceId.equals(event.optString("deviceID"))) {
                    return event.optJSONObject("data");
                }
            }
        }
        return null;
    }

    @Test
    public void locationUpdateMovesTheDeviceAndItsGeofences() throws Exception {
        Notificare notificare = Notificare.shared();
        String deviceId = locatedAtCoventGarden();
        assertTrue(notificare.isLocationUpdatesEnabled());
        // A delta of 0 is enough because the mock coordinates are expected to pass through
        // unchanged.
        assertEquals(51.5117, api.devices.get(deviceId).getDouble("latitude"), 0);
        assertEquals(-0.1227, notificare.getCurrentLocation().getLongitude(), 0);
        // Nearest first, as the API ranks them; the old geofence is gone.
        assertEquals(Arrays.asList(COVENT_GARDEN, "region-south-bank", "region-kings-cross", "region-london-bridge", "region-camden-market"), geofenceIds());
        SimpleGeofence first = (SimpleGeofence) LocationServices.GeofencingApi.getGeofences().get(0);
        assertEquals(51.5117, first.getLatitude(), 0);
        assertEquals(-0.1227, first.getLongitude(), 0);
        assertEquals(150, first.getRadius(), 0);

        // Disabling must also stop the fused location request and clear every geofence, not only
        // turn off the flag.
        notificare.disableLocationUpdates();
        assertFalse(notificare.isLocationUpdatesEnabled());
        assertFalse(LocationServices.FusedLocationApi.isRequestingUpdates());
        assertTrue(geofenceIds().isEmpty());
    }

    @Test
    public void regionTransitionsTriggerTheRegionAndItsBeacons() throws Exception {
        Notificare notificare = Notificare.shared();
        // BLE support is declared before the device is located, so that beacon monitoring can
        // start when the region is entered.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        String deviceId = locatedAtCoventGarden();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, COVENT_GARDEN);
        waitFor(() -> triggers("re.notifica.trigger.region.Enter", deviceId).size() == 1);
        assertEquals(COVENT_GARDEN, triggers("re.notifica.trigger.region.Enter", deviceId).get(0).getString("region"));
        // Beacons for the region come after the enter trigger. The wait therefore needs both a
        // beacon client and a beacon list for the region.
        waitFor(() -> notificare.getBeaconClient() != null && notificare.getBeaconClient().getBeacons(COVENT_GARDEN) != null);
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        assertEquals(Arrays.asList("all_beacons", "beacon-covent-garden-market", "beacon-covent-garden-piazza"), monitored(manager));
        assertEquals("5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93", manager.getMonitoredRegions().iterator().next().getId1().toString());

        // Leaving the region must remove every monitored beacon region, all_beacons included. A
        // session event for the region then arrives holding two locations.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, COVENT_GARDEN);
        waitFor(() -> triggers("re.notifica.trigger.region.Exit", deviceId).size() == 1);
        assertTrue(monitored(manager).isEmpty());
        waitFor(() -> sessions(deviceId) != null);
        assertEquals(COVENT_GARDEN, sessions(deviceId).getString("region"));
        assertEquals(2, sessions(deviceId).getJSONArray("locations").length());
    }
}

/*
 * Checks that BeaconClient turns region-enter, region-exit and ranging callbacks into API
 * triggers, a session event, listener calls and broadcasts. The test registers the device and
 * enters a geographic region, so the client holds that region's beacons. It then replays the
 * scanner's calls in order: enter the all-beacons region, enter one beacon's region, range twice,
 * and exit both. The helpers read back what was posted to the inherited API object and which
 * transition broadcasts the application sent, filtered by type and by this device's id.
 */
package re.notifica.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendaren.cndradar.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import re.notifica.Notificare;
import re.notifica.model.NotificareBeacon;
import re.notifica.push.gcm.DefaultIntentReceiver;

/**
 * BeaconClient's region and ranging callbacks, called as AltBeacon's scanner calls them, after a
 * region with beacons was entered.
 */
public class BeaconClientTest extends AppTest {

    /**
     * Proximity UUID used by every scanned beacon and region here. Major 1001 and the minor pick
     * one beacon.
     */
    static final String UUID = "5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93";
    /**
     * Id of the geographic region whose beacons the client loads.
     */
    static final String COVENT_GARDEN = "region-covent-garden";

    private final Application context = RuntimeEnvironment.getApplication();

    /** A beacon as the scanner reports it; the distance follows from rssi and tx power. */
    static Beacon scanned(int minor, int rssi) {
        // Tx power is fixed at -59, so rssi alone sets the distance. At -55 a beacon reads nearer
        // than at -80.
        return new Beacon.Builder().setId1(UUID).setId2("1001").setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }

    static Region beaconRegion(String beaconId, int minor) {
        // The region's id is the beacon's id, and all three identifiers narrow it to that single
        // beacon.
        return new Region(beaconId, Identifier.parse(UUID), Identifier.fromInt(1001), Identifier.fromInt(minor));
    }

    /**
     * Returns the posted items of the given type sent by this device. "events" reads the events
     * list, and any other name reads the triggers list.
     */
    private List<JSONObject> sent(String collection, String type) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<JSONObject> list = collection.equals("events") ? api.events : api.triggers;
        // Holds the list's lock while iterating, so the walk does not run while another thread
        // appends to it.
        synchronized (list) {
            for (JSONObject item : list) {
                if (type.equals(item.optString("type")) && Notificare.shared().getDevice().getDeviceId().equals(item.optString("deviceID"))) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /**
     * Counts the beacon-transition broadcasts whose transition extra equals the given value.
     * Intents without the extra read as -1.
     */
    private int transitions(int transition) {
        int count = 0;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (DefaultIntentReceiver.ACTION_BEACON_TRANSITION.equals(intent.getAction()) && intent.getIntExtra(DefaultIntentReceiver.EXTRA_BEACON_TRANSITION, -1) == transition) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void scannerCallbacksReachTheApiAndTheListeners() throws Exception {
        // Reports the device as having Bluetooth LE and sets a distance calculator, so ranged
        // beacons get a distance from rssi and tx power.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(context, null));
        registered();
        Notificare notificare = Notificare.shared();
        // Enters the geographic region and waits for the call's result. The client's beacons for
        // the region may still be loading, hence the wait on the next line.
        new Outcome<Boolean>() {{ notificare.triggerRegionEnter(COVENT_GARDEN, this); }}.await();
        waitFor(() -> notificare.getBeaconClient() != null && notificare.getBeaconClient().getBeacons(COVENT_GARDEN) != null);
        BeaconClient client = notificare.getBeaconClient();
        final List<List<NotificareBeacon>> ranged = new ArrayList<List<NotificareBeacon>>();
        // Collects each list handed to ranging listeners, in call order.
        client.addRangingListener(beacons -> ranged.add(beacons));

        // Only the UUID is set, so this region covers every beacon with that UUID.
        Region all = new Region("all_beacons", Identifier.parse(UUID), null, null);
        Region piazza = beaconRegion("beacon-covent-garden-piazza", 1);
        client.didEnterRegion(all);
        client.didEnterRegion(piazza);
        // Entering one beacon's region posts exactly one enter trigger, which names that beacon.
        waitFor(() -> sent("triggers", "re.notifica.trigger.beacon.Enter").size() == 1);
        assertEquals("beacon-covent-garden-piazza", sent("triggers", "re.notifica.trigger.beacon.Enter").get(0).getString("beacon"));

        // Ranged farthest first: listeners get them nearest first.
        client.didRangeBeaconsInRegion(Arrays.asList(scanned(2, -80), scanned(1, -55)), all);
        // The second ranging reports only the piazza beacon. The broadcast checked below is the
        // last one sent and carries this list, while ranged.get(0) still holds the first call's
        // two beacons.
        client.didRangeBeaconsInRegion(Arrays.asList(scanned(1, -55)), all);
        assertEquals("[Piazza entrance, Apple Market]", ranged.get(0).toString());
        // At rssi -55 with tx power -59, the distance falls in the near band.
        assertEquals(NotificareBeacon.PROXIMITY_NEAR, ranged.get(0).get(0).getCurrentProximity());
        Intent rangedIntent = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals(DefaultIntentReceiver.ACTION_BEACONS_RANGED, rangedIntent.getAction());
        assertEquals("[Piazza entrance]", rangedIntent.getParcelableArrayListExtra("re.notifica.intent.extra.Beacons").toString());

        // The inside state survives a new client: no second enter.
        BeaconClient next = new BeaconClient(UUID, notificare.createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_BEACON_TRANSITION), 3),
                notificare.createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_BEACONS_RANGED), 4), 0, 0);
        // The new client is given the beacon list the first client holds for the region.
        next.setBeacons(client.getBeacons(COVENT_GARDEN), COVENT_GARDEN);
        next.didEnterRegion(piazza);
        assertTrue(next.isInsideRegion(piazza));
        // Still one enter broadcast in total, the one sent for the first client.
        assertEquals(1, transitions(BeaconClient.TRANSITION_ENTER));

        client.didExitRegion(piazza);
        // Exiting the beacon region posts the exit trigger. Exiting the all-beacons region
        // afterwards ends the session, which is posted as one event.
        waitFor(() -> sent("triggers", "re.notifica.trigger.beacon.Exit").size() == 1);
        client.didExitRegion(all);
        waitFor(() -> sent("events", "re.notifica.event.beacon.Session").size() == 1);
        JSONObject session = sent("events", "re.notifica.event.beacon.Session").get(0).getJSONObject("data");
        assertEquals(COVENT_GARDEN, session.getString("fence"));
        JSONArray beacons = session.getJSONArray("beacons");
        // Two entries, in the order the first scan listed them rather than the nearest-first order
        // listeners saw. The second ranging of the piazza beacon adds no entry.
        assertEquals(2, beacons.length());
        assertEquals("beacon-covent-garden-market", beacons.getJSONObject(0).getString("beacon"));
        assertEquals(NotificareBeacon.PROXIMITY_FAR, beacons.getJSONObject(0).getInt("proximity"));
        assertEquals("beacon-covent-garden-piazza", beacons.getJSONObject(1).getString("beacon"));
        // Disposes the second client and stops location updates, so neither keeps running into
        // later tests.
        next.dispose();
        notificare.disableLocationUpdates();
    }
}

/*
 * Checks region, beacon and region-config models built from the shared API data, their Parcel
 * round trips and JSON write-back, and the proximity band a beacon's distance falls into. It also
 * checks how beacon and region sessions record beacons, locations and length. The proximity test
 * swaps AltBeacon's distance calculator for one that returns the rssi. That way the running
 * average set on a scanned beacon becomes its distance directly.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.zendaren.cndradar.AppTest;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Regions, points, beacons and their sessions, read from the API's data and passed through a Parcel
 * as intents pass them.
 */
public class RegionModelsTest extends AppTest {

    private static JSONObject data(String collection, int index) throws JSONException {
        // Copies through a string, so edits to the result leave the shared data unchanged.
        return new JSONObject(api.data.getJSONArray(collection).getJSONObject(index).toString());
    }

    /** A beacon seen at this distance, as the distance calculator gives it. */
    private static Beacon seenAt(double distance) {
        // The value is stored as the running average rssi. It equals the distance only while the
        // calculator returns rssi unchanged, as in the proximity test.
        return new Beacon.Builder().setId1("5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93").setId2("1001").setId3("1").setRunningAverageRssi(distance).build();
    }

    @Test
    public void regionsPointsBeaconsAndConfigsFromJsonAndThroughAParcel() throws Exception {
        JSONObject json = data("regions", 0);
        // The same assertions run on a freshly parsed region and on a parcelled copy.
        for (NotificareRegion region : new NotificareRegion[] { new NotificareRegion(json), Parcels.roundTrip(new NotificareRegion(json), NotificareRegion.CREATOR) }) {
            assertEquals("region-covent-garden", region.getRegionId());
            assertEquals("Covent Garden", region.getName());
            // The coordinates are [longitude, latitude].
            assertEquals(51.5117, region.getGeometry().getLatitude(), 0);
            assertEquals(-0.1227, region.getGeometry().getLongitude(), 0);
            assertEquals(150, region.getDistance(), 0);
            assertEquals(1001, region.getMajor());
            assertEquals("Europe/London", region.getTimezone());
        }
        // toJSONObject writes the coordinates in the same order, and parsing that output gives
        // back the latitude.
        assertEquals("[-0.1227,51.5117]", new NotificareRegion(json).getGeometry().toJSONObject().getJSONArray("coordinates").toString());
        assertEquals(51.5117, new NotificareRegion(new NotificareRegion(json).toJSONObject()).getGeometry().getLatitude(), 0);
        // A missing timezone reads as UTC, and a negative major reads as 0.
        json.remove("timezone");
        json.put("major", -3);
        assertEquals("UTC", new NotificareRegion(json).getTimezone());
        assertEquals(0, new NotificareRegion(json).getMajor());
        // The name is required: without it the constructor throws JSONException.
        json.remove("name");
        try {
            new NotificareRegion(json);
            fail();
        } catch (JSONException expected) {
        }

        NotificareBeacon read = new NotificareBeacon(data("beacons", 2));
        // Attaches a scanned beacon, so the AltBeacon data can be checked across the Parcel.
        read.setBeaconData(seenAt(1));
        for (NotificareBeacon beacon : new NotificareBeacon[] { read, Parcels.roundTrip(read, NotificareBeacon.CREATOR) }) {
            assertEquals("beacon-covent-garden-car-park", beacon.getBeaconId());
            assertEquals("region-covent-garden", beacon.getRegionId());
            assertEquals("notification-url", beacon.getNotificationId());
            assertEquals(1001, beacon.getMajor());
            assertEquals(3, beacon.getMinor());
            assertFalse(beacon.getTriggers());
            assertEquals("1", beacon.getBeaconData().getId3().toString());
        }
        // No battery level in the data: the beacon still goes to JSON and back.
        assertEquals(read.getBeaconId(), new NotificareBeacon(read.toJSONObject()).getBeaconId());

        NotificareRegionConfig config = new NotificareRegionConfig(api.data.getJSONObject("application").getJSONObject("info").getJSONObject("regionConfig"));
        assertEquals("5b3e2c0a-8f4d-4e61-9c2a-7d1f0b6a4e93", Parcels.roundTrip(config, NotificareRegionConfig.CREATOR).getProximityUUID());
        // A JSON null proximityUUID reads as null, not as a string.
        assertNull(new NotificareRegionConfig(new JSONObject("{\"proximityUUID\":null}")).getProximityUUID());
    }

    @Test
    public void proximityFollowsTheDistance() throws Exception {
        // Distances straight from the running average, so each case sits on a threshold.
        Beacon.setDistanceCalculator((txPower, rssi) -> rssi);
        NotificareBeacon beacon = new NotificareBeacon(data("beacons", 0));
        // Before any beacon data is set, proximity is unknown and accuracy is -1.
        assertEquals(NotificareBeacon.PROXIMITY_UNKNOWN, beacon.getCurrentProximity());
        assertEquals(-1, beacon.getCurrentAccuracy(), 0);
        // Traced band edges: 0 is unknown, 0.1 is immediate, near starts by 0.2 and still holds at
        // 1.99, and far starts at 2.0.
        double[] distances = { 0, 0.1, 0.2, 1.99, 2.0 };
        int[] proximities = { NotificareBeacon.PROXIMITY_UNKNOWN, NotificareBeacon.PROXIMITY_IMMEDIATE, NotificareBeacon.PROXIMITY_NEAR,
                NotificareBeacon.PROXIMITY_NEAR, NotificareBeacon.PROXIMITY_FAR };
        for (int i = 0; i < distances.length; i++) {
            beacon.setBeaconData(seenAt(distances[i]));
            assertEquals("at " + distances[i], proximities[i], beacon.getCurrentProximity());
        }
    }

    @Test
    public void sessionsKeepTheirBeaconsAndLengths() throws Exception {
        NotificareBeacon a = new NotificareBeacon(data("beacons", 0));
        NotificareBeacon b = new NotificareBeacon(data("beacons", 1));
        // The flag decides duplicates. With a, a, b, a, true drops only a repeat of the beacon
        // just added, giving a, b, a (3 entries). False keeps each beacon once, giving a, b (2
        // entries).
        NotificareBeaconSession consecutive = new NotificareBeaconSession("region-covent-garden", true);
        NotificareBeaconSession once = new NotificareBeaconSession("region-covent-garden", false);
        for (NotificareBeacon beacon : new NotificareBeacon[] { a, a, b, a }) {
            consecutive.addBeacon(beacon, null);
            once.addBeacon(beacon, null);
        }
        assertEquals(3, consecutive.toJSON().getJSONArray("beacons").length());
        JSONArray beacons = once.toJSON().getJSONArray("beacons");
        assertEquals(2, beacons.length());
        // Entries keep first-seen order: a, then b.
        assertEquals(b.getBeaconId(), beacons.getJSONObject(1).getString("beacon"));

        NotificareRegionSession region = new NotificareRegionSession("region-covent-garden");
        region.addLocation(new Location("fused"));
        // Keeps the region session open for at least 30 ms, so its length is at least 0.03
        // seconds.
        Thread.sleep(30);
        region.end();
        for (JSONObject session : new JSONObject[] { once.toJSON(), region.toJSON() }) {
            // Both session kinds are read with the beacon session's date format.
            long start = NotificareBeaconSession.getDateFormat().parse(session.getString("start")).getTime();
            long end = NotificareBeaconSession.getDateFormat().parse(session.getString("end")).getTime();
            // In seconds, with the milliseconds kept.
            assertEquals((end - start) / 1000.0, session.getDouble("length"), 0);
        }
        assertEquals(1, region.toJSON().getJSONArray("locations").length());
        assertTrue(region.toJSON().getDouble("length") >= 0.03);
    }
}

/*
 * Records the beacons seen during one stay in a fence, from construction until end(). The fence is
 * identified by a region id or a geofence request id. addBeacon stores
 * NotificareBeaconSessionEntry values and filters repeats in one of two modes chosen at
 * construction. toJSON serialises the fence, the start and end times, the length in seconds and
 * the entries.
 */
package re.notifica.model;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.Log;

import unnamed.NotificareBeaconSessionEntry;

public class NotificareBeaconSession {

    private static SimpleDateFormat dateFormat;

    static {
        // Locale.US keeps digits and symbols independent of the device locale; Z writes the zone
        // as a numeric offset.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }


    private Date startDate;
    private List<NotificareBeaconSessionEntry> beacons;
    private Date endDate;
    private String fence;
    private boolean consecutiveOnly = false;


    public NotificareBeaconSession(String fence, boolean consecutiveUniqueOnly) {
        this.fence = fence;
        // The session start is taken at construction, not when the first beacon is added.
        this.startDate = new Date();
        this.beacons = new ArrayList<NotificareBeaconSessionEntry>();
        this.consecutiveOnly = consecutiveUniqueOnly;
    }

    public NotificareBeaconSession(NotificareRegion region, boolean consecutiveUniqueOnly) {
        this(region.getRegionId(), consecutiveUniqueOnly);
    }

    public NotificareBeaconSession(Geofence geofence, boolean consecutiveUniqueOnly) {
        this(geofence.getRequestId(), consecutiveUniqueOnly);
    }

    public void end() {
        this.endDate = new Date();
    }

    public void addBeacon(NotificareBeacon beacon, Location loc) {
        NotificareBeaconSessionEntry entry = new NotificareBeaconSessionEntry(this, beacon, loc);
        // In consecutive mode an entry is dropped only when it equals the last one, so a sequence
        // A, B, A stores three entries; the other mode stores two, since any earlier equal entry
        // blocks it.
        if (consecutiveOnly) {
            // add if the list is empty or last entry is not the same
            if (beacons.isEmpty() || !(beacons.get(beacons.size()-1).equals(entry))) {
                beacons.add(new NotificareBeaconSessionEntry(this, beacon, loc));
            }
        } else {
            // add if not already in the list
            if (!beacons.contains(entry)) {
                beacons.add(new NotificareBeaconSessionEntry(this, beacon, loc));
            }
        }
    }

    public JSONObject toJSON() {
        // A session that has not ended is ended here, and that end time then stays fixed for later
        // calls.
        if (endDate == null) { endDate = new Date(); }
        JSONObject json = new JSONObject();
        try {
            JSONArray entries = new JSONArray();
            for (NotificareBeaconSessionEntry entry : beacons) {
                entries.put(entry.toJSONObject());
            }
            json.put("fence", fence);
            json.put("start", dateFormat.format(this.startDate));
            json.put("end", dateFormat.format(this.endDate));
            // Gives the length in seconds, for example 90500 ms between start and end gives 90.5.
            json.put("length", (this.endDate.getTime()-this.startDate.getTime())/1000.0);
            json.put("beacons", entries);
        } catch (JSONException ex) {
            // On failure the partly filled object is still returned.
            Log.e("BeaconSession", "unable to convert location to JSON");
        }
        return json;
    }
}

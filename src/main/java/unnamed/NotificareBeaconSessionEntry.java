package unnamed;

import android.location.Location;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareBeaconSession;

/**
 * One beacon sighting in a NotificareBeaconSession: the beacon, the location (may be null), the
 * time it was seen and the beacon's proximity at that time. Equality and hash use only the beacon.
 */
public class NotificareBeaconSessionEntry {

    final NotificareBeaconSession session;
    private NotificareBeacon beacon;
    private Location location;
    private Date timestamp;
    private int proximity;

    /**
     * The sighting time and the proximity are taken when the entry is constructed.
     */
    public NotificareBeaconSessionEntry(NotificareBeaconSession session, NotificareBeacon beacon, Location location) {
        this.session = session;
        this.beacon = beacon;
        this.location = location;
        this.timestamp = new Date();
        // The proximity is copied now, so later changes to the beacon do not alter this sighting;
        // a null beacon throws NullPointerException here.
        this.proximity = beacon.getCurrentProximity();
    }

    public NotificareBeacon getBeacon() { return this.beacon; }

    public Location getLocation() { return this.location; }

    public Date getTimestamp() { return this.timestamp; }

    /**
     * The timestamp uses the session's shared date format; location is left out when unknown.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // Only the beacon's id goes out, not the whole beacon.
        json.put("beacon", this.getBeacon().getBeaconId());
        json.put("proximity", this.proximity);
        json.put("timestamp", NotificareBeaconSession.getDateFormat().format(this.getTimestamp()));
        if (this.getLocation() != null) {
            JSONObject loc = new JSONObject();
            loc.put("latitude", this.getLocation().getLatitude());
            loc.put("longitude", this.getLocation().getLongitude());
            json.put("location", loc);
        }
        return json;
    }

    /**
     * Two entries are equal when they are for the same beacon, which is what the session's
     * "consecutive only" and "once each" rules compare.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareBeaconSessionEntry)) return false;

        NotificareBeaconSessionEntry entry = (NotificareBeaconSessionEntry)o;
        // Location, time and proximity are ignored, so two sightings of one beacon at different
        // times are equal.
        return this.beacon.equals(entry.beacon);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals so that, in hash-based collections, sightings of the same
        // beacon count as one.
        return this.beacon.hashCode();
    }

}

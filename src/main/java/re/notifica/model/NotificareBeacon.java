/*
 * Models a beacon built from JSON or a Parcel. The linked notification and region arrive either as
 * full embedded objects or only as ids, and live scan data is held in an optional AltBeacon
 * Beacon. populateNotification and populateRegion attach the full objects later, but only when
 * their id matches the stored one. Distance, RSSI and proximity come from the attached Beacon and
 * fall back to fixed values when none is set. toJSONObject and writeToParcel mirror the
 * constructors, writing the full object when present and the id otherwise; equality and hashing
 * use only the beacon id.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Beacon;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.NotificareError;

import unnamed.NotificareBeaconCreator;

public class NotificareBeacon implements Parcelable {
    private static String KEY_BEACON_ID = "beacon_id";
    private static String KEY_NAME = "name";
    private static String KEY_NOTIFICATION = "notification";
    private static String KEY_REGION_ID = "region_id";
    private static String KEY_MAJOR = "major";
    private static String KEY_MINOR = "minor";
    private static String KEY_PROXIMITY = "proximity";
    private static String KEY_TIMEZONE = "timezone";
    private static String KEY_TRIGGERS = "triggers";
    private static String KEY_BATTERY_LEVEL = "battery_level";
    private static String KEY_PURPOSE = "purpose";
    private static String KEY_LOCATION = "location";
    private static String KEY_BEACON_DATA = "beacon_data";

    private String beaconId;
    private String name;
    /**
     * Null unless it was embedded in the source JSON or Parcel, or attached later through
     * populateNotification.
     */
    private NotificareNotification notification;
    private String notificationId; // populated if notification is not packed in the beacon json
    private NotificareRegion region;
    private String regionId; // populated if region is not packed in the beacon json
    private int major;
    private int minor;
    private String proximity;
    private String timezone;
    private Boolean triggers;
    /**
     * NaN when the JSON had no batteryLevel; putDouble and getDouble keep that NaN through a
     * Parcel round trip.
     */
    private double batteryLevel;
    private String purpose;
    private NotificarePoint location;

    // calculated (only for beacons through the sdk)
    private Beacon beaconData; // holds instance of AltBeacon, with measured distance, rssi, etc

    /**
     * Integer codes returned by getCurrentProximity; they are separate from the proximity string
     * field, which is copied from the JSON.
     */
    public static int PROXIMITY_UNKNOWN = 0;
    public static int PROXIMITY_IMMEDIATE = 1;
    public static int PROXIMITY_NEAR = 2;
    public static int PROXIMITY_FAR = 3;

    /**
     * Distance bounds in the unit returned by Beacon.getDistance: below 0.2 is immediate, below
     * 2.0 is near, and any other positive distance is far.
     */
    private static double IMMEDIATE_DISTANCE_THRESHOLD = 0.2;
    private static double NEAR_DISTANCE_THRESHOLD = 2.0;

    public NotificareBeacon(JSONObject json) throws JSONException {
        // _id and name must be present and non-null
        if (json.isNull("_id") || json.isNull("name")) {
            throw new JSONException("invalid beacon json value");
        }

        beaconId = json.getString("_id");
        name = json.getString("name");

        // optJSONObject returns null when "notification" is a plain string, so the else branch
        // keeps that string as the id; an absent key gives the empty string.
        JSONObject obj = json.optJSONObject("notification");
        if (obj != null) {
            this.notification = new NotificareNotification(obj);
            this.notificationId = this.notification.getNotificationId();
        } else {
            this.notificationId = json.optString("notification");
        }
        // Same rule for the region: an embedded object is parsed and supplies the id, otherwise
        // the raw value (or the empty string) is the id.
        obj = json.optJSONObject("region");
        if (obj != null) {
            this.region = new NotificareRegion(obj);
            this.regionId = this.region.getRegionId();
        } else {
            this.regionId = json.optString("region");
        }

        // major and minor are required too; a missing value throws.
        this.major = json.getInt("major");
        this.minor = json.getInt("minor");
        // Absent keys fall back to proximity "immediate", timezone "UTC" and triggers false.
        this.proximity = json.optString("proximity", "immediate");
        this.timezone = json.optString("timezone", "UTC");
        this.triggers = json.optBoolean("triggers", false);

        // A missing batteryLevel becomes NaN, which toJSONObject leaves out.
        this.batteryLevel = json.optDouble("batteryLevel");
        this.purpose = json.optString("purpose");

        // A location that fails to parse is dropped to null rather than failing the whole beacon.
        JSONObject loc = json.optJSONObject("location");
        if (loc != null) {
            try {
                this.location = new NotificarePoint(loc);
            } catch (JSONException ex) {
                this.location = null;
            }
        }
    }

    public NotificareBeacon(Parcel in) {
        Bundle bundle = in.readBundle(NotificareBeacon.class.getClassLoader());
        this.beaconId = bundle.getString(KEY_BEACON_ID);
        this.name = bundle.getString(KEY_NAME);
        // Bundle's typed getters return null when the key holds a different type, so a String
        // stored here tells a bare id apart from an embedded notification under the same key.
        this.notification = bundle.getParcelable(KEY_NOTIFICATION);
        if (this.notification == null) {
            this.notificationId = bundle.getString(KEY_NOTIFICATION);
        } else {
            this.notificationId = this.notification.getNotificationId();
        }
        // The region uses KEY_REGION_ID both for the embedded object and for the bare id, matching
        // writeToParcel.
        this.region = bundle.getParcelable(KEY_REGION_ID);
        if (this.region == null) {
            this.regionId = bundle.getString(KEY_REGION_ID);
        } else {
            this.regionId = region.getRegionId();
        }
        this.major = bundle.getInt(KEY_MAJOR);
        this.minor = bundle.getInt(KEY_MINOR);
        this.proximity = bundle.getString(KEY_PROXIMITY);
        this.timezone = bundle.getString(KEY_TIMEZONE);
        this.triggers = bundle.getBoolean(KEY_TRIGGERS);
        this.batteryLevel = bundle.getDouble(KEY_BATTERY_LEVEL);
        this.purpose = bundle.getString(KEY_PURPOSE);
        this.location = bundle.getParcelable(KEY_LOCATION);
        this.beaconData = bundle.getParcelable(KEY_BEACON_DATA);
    }

    public String getBeaconId() { return this.beaconId; }

    public String getName() { return this.name; }

    public String getNotificationId() { return this.notificationId; }

    public NotificareNotification getNotification() { return this.notification; }

    public String getRegionId() { return this.regionId; }

    public NotificareRegion getRegion() { return this.region; }

    public int getMajor() { return this.major; }

    public int getMinor() { return this.minor; }

    public String getProximity() { return this.proximity; }

    public String getTimezone() { return this.timezone; }

    public Boolean getTriggers() { return this.triggers; }

    public double getBatteryLevel() { return this.batteryLevel; }

    public String getPurpose() { return this.purpose; }

    public NotificarePoint getLocation() { return this.location; }

    /**
     * A notification with a different id throws NotificareError and leaves the current
     * notification unchanged; on a match the stored id already agrees.
     */
    public void populateNotification(NotificareNotification notification) throws NotificareError {
        if (!notification.getNotificationId().equals(this.notificationId)) {
            throw new NotificareError("incorrect notificationId");
        } else {
            this.notification = notification;
        }
    }

    /**
     * A region with a different id throws NotificareError and leaves the current region unchanged.
     */
    public void populateRegion(NotificareRegion region) throws NotificareError {
        if (!region.getRegionId().equals(this.regionId)) {
            throw new NotificareError("incorrect regionId");
        } else {
            this.region = region;
        }
    }

    // beacon accuracy data
    public Beacon getBeaconData() { return this.beaconData; }

    public void setBeaconData(Beacon beaconData) { this.beaconData = beaconData; }

    /**
     * Returns -1 without scan data, and getCurrentProximity treats that as unknown.
     */
    public double getCurrentDistance() {
        return (this.getBeaconData() != null ? this.getBeaconData().getDistance() : -1);
    }

    /**
     * Returns the same distance value as getCurrentDistance.
     */
    public double getCurrentAccuracy() {
        // Like getCurrentDistance, -1 when no beacon data is set.
        return (this.getBeaconData() != null ? this.getBeaconData().getDistance() : -1);
    }

    /**
     * Returns an RSSI of 0 when no scan data is attached.
     */
    public int getCurrentRssi() {
        return (this.getBeaconData() != null ? this.getBeaconData().getRssi() : 0);
    }

    /**
     * For example, a distance of 1.5 is not below 0.2 but is below 2.0, so the result is
     * PROXIMITY_NEAR; a distance of -1 or 0 stays PROXIMITY_UNKNOWN.
     */
    public int getCurrentProximity() {
        int proximity = PROXIMITY_UNKNOWN;
        if (this.getCurrentDistance() > 0) {
            if (this.getCurrentDistance() < IMMEDIATE_DISTANCE_THRESHOLD) {
                proximity = PROXIMITY_IMMEDIATE;
            } else if (this.getCurrentDistance() < NEAR_DISTANCE_THRESHOLD) {
                proximity = PROXIMITY_NEAR;
            } else {
                proximity = PROXIMITY_FAR;
            }
        }
        return proximity;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_id", this.getBeaconId());
        json.put("name", this.getName());
        // Writes either the nested object or the plain id under "notification", the two shapes the
        // JSON constructor accepts.
        if (this.getNotification() != null) {
            json.put("notification", this.getNotification().toJSONObject());
        } else {
            json.put("notification", this.getNotificationId());
        }
        if (this.getRegion() != null) {
            json.put("region", this.getRegion().toJSONObject());
        } else {
            json.put("region", this.getRegionId());
        }
        json.put("major", this.getMajor());
        json.put("minor", this.getMinor());
        json.put("proximity", this.getProximity());
        json.put("timezone", this.getTimezone());
        json.put("triggers", this.getTriggers());
        // org.json rejects NaN in put, so a missing battery level is left out instead of making
        // the whole conversion throw.
        if (!Double.isNaN(this.getBatteryLevel())) {
            json.put("batteryLevel", this.getBatteryLevel());
        }
        json.put("purpose", this.getPurpose());
        if (this.getLocation() != null) {
            json.put("location", this.getLocation().toJSONObject());
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BEACON_ID, this.getBeaconId());
        bundle.putString(KEY_NAME, this.getName());
        if (this.getNotification() != null) {
            // NotificareNotification is directly Parcelable
            bundle.putParcelable(KEY_NOTIFICATION, this.getNotification());
        } else {
            bundle.putString(KEY_NOTIFICATION, this.getNotificationId());
        }
        if (this.getRegion() != null) {
            bundle.putParcelable(KEY_REGION_ID, this.getRegion());
        } else {
            bundle.putString(KEY_REGION_ID, this.getRegionId());
        }
        bundle.putInt(KEY_MAJOR, this.getMajor());
        bundle.putInt(KEY_MINOR, this.getMinor());
        bundle.putString(KEY_PROXIMITY, this.getProximity());
        bundle.putString(KEY_TIMEZONE, this.getTimezone());
        bundle.putBoolean(KEY_TRIGGERS, this.getTriggers());
        bundle.putDouble(KEY_BATTERY_LEVEL, this.getBatteryLevel());
        bundle.putString(KEY_PURPOSE, this.getPurpose());
        bundle.putParcelable(KEY_LOCATION, this.getLocation());

        // The scan data has no JSON form and survives only through the Parcel.
        bundle.putParcelable(KEY_BEACON_DATA, this.beaconData);

        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareBeacon> CREATOR = new NotificareBeaconCreator();

    /**
     * Lists and adapters that rely on toString show the beacon name.
     */
    @Override
    public String toString() { return this.getName(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareBeacon)) return false;

        NotificareBeacon beacon = (NotificareBeacon)o;
        // Only beaconId counts, so instances with different scan data or a different notification
        // still compare equal.
        return this.beaconId.equals(beacon.beaconId);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so beacons behave as hash keys by id.
        return this.beaconId.hashCode();
    }

}

/*
 * Describes a named region with a point geometry, a distance, a major number and a time zone. It
 * converts between JSON, a Parcel-carried Bundle and plain fields. The geometry is a
 * NotificarePoint: it is built from its own JSON object and parceled as a nested Parcelable.
 * Regions compare equal by id alone.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareRegionCreator;

public class NotificareRegion implements Parcelable {

    /**
     * Bundle keys for the parcel form; geometryKey also names the JSON field read in the JSON
     * constructor.
     */
    private static String regionIdKey = "region_id";
    private static String nameKey = "name";
    private static String geometryKey = "geometry";
    private static String distanceKey = "distance";
    private static String majorKey = "major";
    private static String timezoneKey = "timezone";

    public static Parcelable.Creator<NotificareRegion> CREATOR = new NotificareRegionCreator();

    private String regionId;
    private String name;
    private NotificarePoint geometry;
    private Double distance;
    private int major;
    private String timezone;

    /**
     * Requires "_id" and "name". The "geometry" object and numeric "distance" are required too,
     * because getJSONObject and getDouble throw when they are missing.
     */
    public NotificareRegion(JSONObject res) throws JSONException {

        // Required values.
        if (res.isNull("_id") || res.isNull("name"))
            throw new JSONException("invalid region json values");

        this.regionId = res.getString("_id");
        this.name = res.getString("name");
        // The nested point throws its own JSONException if its type or coordinates are missing,
        // which aborts the region as well.
        this.geometry = new NotificarePoint(res.getJSONObject(geometryKey));
        this.distance = res.getDouble("distance");

        // optInt returns 0 when the key is absent, and only positive values are stored. For
        // example, 3 is kept, while -1 or a missing key leave the field at its default of 0.
        final int major = res.optInt("major");
        if (major > 0) {
            this.major = major;
        }

        // A region with no time zone is treated as "UTC".
        this.timezone = res.optString("timezone", "UTC");

    }

    /**
     * Reads the Bundle from writeToParcel. The class loader is needed so the nested
     * NotificarePoint can be unparceled.
     */
    public NotificareRegion(Parcel parcel) {

        Bundle data = parcel.readBundle(NotificareRegion.class.getClassLoader());
        this.regionId = data.getString(regionIdKey);
        this.name = data.getString(nameKey);
        this.geometry = data.getParcelable(geometryKey);
        this.distance = data.getDouble(distanceKey);
        this.major = data.getInt(majorKey);
        this.timezone = data.getString(timezoneKey);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }

    public NotificarePoint getGeometry() {
        return geometry;
    }

    public Double getDistance() {
        return distance;
    }

    public int getMajor() {
        return major;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Uses "_id" and the same field names the JSON constructor reads, so the output parses back
     * into an equal region.
     */
    public JSONObject toJSONObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_id", this.getRegionId());
        jsonObject.put("name", this.getName());
        jsonObject.put("geometry", this.getGeometry().toJSONObject());
        jsonObject.put("distance", this.getDistance());
        jsonObject.put("major", this.getMajor());
        jsonObject.put("timezone", this.getTimezone());

        return jsonObject;

    }

    /**
     * The geometry goes in as a nested Parcelable, which the Parcel constructor reads back with
     * getParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Bundle data = new Bundle();
        data.putString(regionIdKey, this.getRegionId());
        data.putString(nameKey, this.getName());
        data.putParcelable(geometryKey, this.getGeometry());
        data.putDouble(distanceKey, this.getDistance());
        data.putInt(majorKey, this.getMajor());
        data.putString(timezoneKey, this.getTimezone());
        dest.writeBundle(data);

    }

    /**
     * Equality, and hashCode below, depend only on regionId, so regions with the same id but other
     * differing fields are interchangeable in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareRegion)) return false;

        NotificareRegion r = (NotificareRegion) o;
        return regionId.equals(r.regionId);
    }

    @Override
    public int hashCode() {
        return regionId.hashCode();
    }
}

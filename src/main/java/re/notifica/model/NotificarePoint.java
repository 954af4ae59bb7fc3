/*
 * Represents a point whose JSON form carries a "type" string and a "coordinates" array ordered
 * longitude first, then latitude. The same fields also travel through a Parcel inside a Bundle.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificarePointCreator;

public class NotificarePoint implements Parcelable {

    private static String typeKey = "type";
    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";

    public static Parcelable.Creator<NotificarePoint> CREATOR = new NotificarePointCreator();

    private String type;
    private Double latitude;
    private Double longitude;

    /**
     * Needs a non-null "type" and a "coordinates" array; getJSONArray and getDouble throw
     * JSONException if either is missing. For example, coordinates [-9.14, 38.72] give longitude
     * -9.14 and latitude 38.72.
     */
    public NotificarePoint(JSONObject res) throws JSONException {

        // Required values.
        if (res.isNull("type"))
            throw new JSONException("invalid point json type");

        this.type = res.getString("type");

        final JSONArray coordinates = res.getJSONArray("coordinates");
        this.longitude = coordinates.getDouble(0);
        this.latitude = coordinates.getDouble(1);

    }

    /**
     * Reads the Bundle written by writeToParcel, using the same three keys.
     */
    public NotificarePoint(Parcel parcel) {

        Bundle data = parcel.readBundle(NotificarePoint.class.getClassLoader());
        this.type = data.getString(typeKey);
        this.latitude = data.getDouble(latitudeKey);
        this.longitude = data.getDouble(longitudeKey);

    }

    public String getType() {
        return type;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public JSONObject toJSONObject() throws JSONException {

        JSONObject res = new JSONObject();
        res.put("type", this.getType());

        // Keeps the longitude-then-latitude order the constructor reads, so toJSONObject output
        // parses back to the same point.
        List<Double> coordinates = new ArrayList<Double>();
        coordinates.add(longitude);
        coordinates.add(latitude);

        res.put("coordinates", new JSONArray(coordinates));

        return res;

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        Bundle data = new Bundle();
        data.putString(typeKey, this.getType());
        data.putDouble(latitudeKey, this.latitude);
        data.putDouble(longitudeKey, this.longitude);
        out.writeBundle(data);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}

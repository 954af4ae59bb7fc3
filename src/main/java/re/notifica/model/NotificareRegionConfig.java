/*
 * Holds the proximity UUID of a region configuration and moves it between JSON, where it uses the
 * key proximityUUID, and an Android Parcel, where it travels inside a Bundle under its own
 * snake_case key.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareRegionConfigCreator;

public class NotificareRegionConfig implements Parcelable {

    /**
     * Bundle key used only for parcelling; the JSON side reads and writes proximityUUID instead.
     */
    private static String PROXIMITY_UUID_KEY = "proximity_uuid";

    private String proximityUUID;

    public NotificareRegionConfig(JSONObject jsonObject) throws JSONException {
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // leaves the UUID null.
        if (jsonObject.isNull("proximityUUID")) {
            proximityUUID = null;
        } else {
            proximityUUID = jsonObject.getString("proximityUUID");
        }
    }

    public NotificareRegionConfig(Parcel in) {
        Bundle bundle = in.readBundle(NotificareRegionConfig.class.getClassLoader());
        proximityUUID = bundle.getString(PROXIMITY_UUID_KEY);
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("proximityUUID", this.getProximityUUID());

        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(PROXIMITY_UUID_KEY, getProximityUUID());
        out.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareRegionConfig> CREATOR = new NotificareRegionConfigCreator();

}

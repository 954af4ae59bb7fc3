/*
 * Holds a user's id, name, optional access token and list of segment ids. It converts between a
 * JSON shape with keys userID, userName, accessToken and segments, and a Parcel that carries the
 * same values in a Bundle. The segment list can change through addSegment and removeSegment.
 * getSegments returns that same list, so changes callers make to it also show up in toJSONObject
 * and writeToParcel.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareUserCreator;

public class NotificareUser implements Parcelable {

    private static String USER_ID_KEY = "user_id";
    private static String USER_NAME_KEY = "user_name";
    private static String ACCESS_TOKEN_KEY = "access_token";
    private static String SEGMENTS_KEY = "segments";

    private String userId;
    private String userName;
    private String accessToken;

    private ArrayList<String> segments;

    public NotificareUser(JSONObject jsonObject) throws JSONException {

        // A missing or null userID rejects the whole object; userName has no such check, and
        // getString throws if it is absent.
        if (jsonObject.isNull("userID")) {
            throw new JSONException("invalid user json value");
        }

        this.userId = jsonObject.getString("userID");
        this.userName = jsonObject.getString("userName");

        // A missing or null accessToken gives null instead of throwing.
        this.accessToken = jsonObject.isNull("accessToken") ? null : jsonObject.getString("accessToken");

        this.segments = new ArrayList<String>();
        // optJSONArray gives null when segments is absent or not an array, which leaves an empty
        // list. Entries are copied as given, duplicates included.
        JSONArray segmentsArray = jsonObject.optJSONArray("segments");

        if (segmentsArray != null) {
            for (int i = 0; i < segmentsArray.length(); i++) {
                segments.add(segmentsArray.optString(i));
            }
        }

    }

    public NotificareUser(Parcel in) {
        Bundle bundle = in.readBundle(NotificareUser.class.getClassLoader());

        this.userId = bundle.getString(USER_ID_KEY);
        this.userName = bundle.getString(USER_NAME_KEY);
        this.accessToken = bundle.getString(ACCESS_TOKEN_KEY);
        this.segments = bundle.getStringArrayList(SEGMENTS_KEY);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ArrayList<String> getSegments() {
        return segments;
    }

    public void addSegment(String segment) {
        // Adding is idempotent: a segment already in the list, compared with equals, is not added
        // twice, e.g. adding "a" to [a, b] leaves the list unchanged.
        if (segments.indexOf(segment) == -1) {
            segments.add(segment);
        }
    }

    public void removeSegment(String segment) {
        // Removes only the first matching entry; ids not in the list are ignored.
        segments.remove(segment);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("userID", this.getUserId());
        jsonObject.put("userName", this.getUserName());
        jsonObject.put("accessToken", this.getAccessToken());
        jsonObject.put("segments", new JSONArray(this.getSegments()));

        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID_KEY, getUserId());
        bundle.putString(USER_NAME_KEY, getUserName());
        bundle.putString(ACCESS_TOKEN_KEY, getAccessToken());
        bundle.putStringArrayList(SEGMENTS_KEY, getSegments());

        out.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareUser> CREATOR = new NotificareUserCreator();

}

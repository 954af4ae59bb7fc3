/*
 * Represents one choice inside a user preference: a label, the id of the user segment it stands
 * for, and whether it is selected. It converts between JSON, with keys label, userSegment and
 * selected, and a Parcel holding a Bundle. The selected flag is the only value that changes after
 * construction.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareUserPreferenceOptionCreator;

public class NotificareUserPreferenceOption implements Parcelable {

    private static String LABEL_KEY = "label";
    private static String USER_SEGMENT_ID_KEY = "user_segment_id";
    private static String SELECTED_KEY = "selected";

    private String label;
    private String userSegmentId;
    private Boolean selected;

    public NotificareUserPreferenceOption(JSONObject jsonObject) throws JSONException {
        // Label and segment id are required; either one being absent or JSON null rejects the
        // option.
        if (jsonObject.isNull("label") || jsonObject.isNull("userSegment")) {
            throw new JSONException("invalid user preference option json value");
        }

        this.label = jsonObject.getString("label");
        this.userSegmentId = jsonObject.getString("userSegment");
        // The flag defaults to false when absent; optBoolean also gives false for a value it
        // cannot read as a boolean.
        this.selected = jsonObject.optBoolean("selected", false);
    }

    public NotificareUserPreferenceOption(Parcel in) {
        Bundle bundle = in.readBundle(NotificareUserPreferenceOption.class.getClassLoader());

        this.label = bundle.getString(LABEL_KEY);
        this.userSegmentId = bundle.getString(USER_SEGMENT_ID_KEY);
        // getBoolean returns false when the key is missing from the Bundle.
        this.selected = bundle.getBoolean(SELECTED_KEY);
    }

    public String getLabel() {
        return label;
    }

    public String getUserSegmentId() {
        return userSegmentId;
    }

    public Boolean isSelected() {
        return selected;
    }

    /**
     * The owning preference calls this through its segment map, which shares this instance, so the
     * change shows in that preference's list too.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("label", this.getLabel());
        jsonObject.put("userSegment", this.getUserSegmentId());
        jsonObject.put("selected", this.isSelected());

        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(LABEL_KEY, getLabel());
        bundle.putString(USER_SEGMENT_ID_KEY, getUserSegmentId());
        bundle.putBoolean(SELECTED_KEY, isSelected());

        out.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareUserPreferenceOption> CREATOR = new NotificareUserPreferenceOptionCreator();

}

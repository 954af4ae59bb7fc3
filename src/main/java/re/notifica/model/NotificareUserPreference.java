/*
 * Models a user preference: an id, label, type and ordered list of options, each tied to a user
 * segment id. Both constructors fill the option list, then build a map from segment id to the same
 * option objects. That map lets selectSegment and deselectSegment flip an option's flag by segment
 * id, and the change shows through getPreferenceOptions, toJSONObject and writeToParcel. The map
 * is never serialised and is rebuilt on each construction. Equality and hashing use the id alone.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareUserPreferenceCreator;

public class NotificareUserPreference implements Parcelable {

    private static String ID_KEY = "id";
    private static String LABEL_KEY = "label";
    private static String PREFERENCE_TYPE_KEY = "preference_type";
    private static String PREFERENCE_OPTIONS_KEY = "preference_options";
    private static String INDEX_POSITION_KEY = "index_position";

    /**
     * Public constants for the values preferenceType is expected to hold; nothing in this class
     * checks the parsed type against them.
     */
    public static String PREFERENCE_TYPE_SINGLE = "single";
    public static String PREFERENCE_TYPE_CHOICE = "choice";
    public static String PREFERENCE_TYPE_SELECT = "select";

    private String id;
    private String label;
    private String preferenceType;
    private ArrayList<NotificareUserPreferenceOption> preferenceOptions;
    private int indexPosition;

    // map for quick retrieval of preference option via segment id
    private Map<String, NotificareUserPreferenceOption> optionsBySegmentId;

    public NotificareUserPreference(JSONObject jsonObject) throws JSONException {
        // Only _id, label and preferenceType are checked up front. A missing preferenceOptions
        // array or indexPosition still throws later, through getJSONArray and getInt.
        if (jsonObject.isNull("_id") || jsonObject.isNull("label") || jsonObject.isNull("preferenceType")) {
            throw new JSONException("invalid user preference json value");
        }

        this.id = jsonObject.getString("_id");
        this.label = jsonObject.getString("label");
        this.preferenceType = jsonObject.getString("preferenceType");
        this.preferenceOptions = new ArrayList<NotificareUserPreferenceOption>();
        this.optionsBySegmentId = new HashMap<String, NotificareUserPreferenceOption>();

        JSONArray preferenceOptionArray = jsonObject.getJSONArray("preferenceOptions");
        for (int i = 0; i < preferenceOptionArray.length(); i++) {
            JSONObject preferenceOptionObject = preferenceOptionArray.getJSONObject(i);
            NotificareUserPreferenceOption option = new NotificareUserPreferenceOption(preferenceOptionObject);
            this.preferenceOptions.add(option);

            // Options that share a segment id keep their list order, but the map keeps only the
            // last one, so lookups by that id reach the last option.
            this.optionsBySegmentId.put(option.getUserSegmentId(), option);
        }

        this.indexPosition = jsonObject.getInt("indexPosition");
    }

    public NotificareUserPreference(Parcel in) {
        Bundle bundle = in.readBundle(NotificareUserPreference.class.getClassLoader());

        this.id = bundle.getString(ID_KEY);
        this.label = bundle.getString(LABEL_KEY);
        this.preferenceType = bundle.getString(PREFERENCE_TYPE_KEY);
        // Options are read back from the Bundle's parcelable list. The lookup map is rebuilt below
        // because writeToParcel does not store it.
        this.preferenceOptions = bundle.getParcelableArrayList(PREFERENCE_OPTIONS_KEY);
        this.indexPosition = bundle.getInt(INDEX_POSITION_KEY);

        this.optionsBySegmentId = new HashMap<String, NotificareUserPreferenceOption>();
        // A Bundle without the options key yields a null list, and the map then stays empty.
        if (this.preferenceOptions != null) {
            for (NotificareUserPreferenceOption option : this.preferenceOptions) {
                this.optionsBySegmentId.put(option.getUserSegmentId(), option);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPreferenceType() {
        return preferenceType;
    }

    public ArrayList<NotificareUserPreferenceOption> getPreferenceOptions() {
        return preferenceOptions;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public Boolean containsUserSegment(NotificareUserSegment segment) {
        // Delegates to the id overload, so a segment matches when some option references its id.
        return containsUserSegment(segment.getId());
    }

    public Boolean containsUserSegment(String segmentId) {
        return this.optionsBySegmentId.containsKey(segmentId);
    }

    public void selectSegment(String segmentId) {
        // Unknown segment ids are ignored. For example, with options for segments a and b,
        // selectSegment("c") changes nothing while selectSegment("a") marks option a selected.
        if (this.optionsBySegmentId.containsKey(segmentId)) {
            this.optionsBySegmentId.get(segmentId).setSelected(true);
        }
    }

    public void deselectSegment(String segmentId) {
        if (this.optionsBySegmentId.containsKey(segmentId)) {
            this.optionsBySegmentId.get(segmentId).setSelected(false);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("_id", this.getId());
        jsonObject.put("label", this.getLabel());
        jsonObject.put("preferenceType", this.getPreferenceType());
        JSONArray preferenceOptionArray = new JSONArray();
        // Options are written in list order, each with its current selected flag.
        for (NotificareUserPreferenceOption option : this.getPreferenceOptions()) {
            preferenceOptionArray.put(option.toJSONObject());
        }
        jsonObject.put("preferenceOptions", preferenceOptionArray);
        jsonObject.put("indexPosition", this.getIndexPosition());

        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(ID_KEY, getId());
        bundle.putString(LABEL_KEY, getLabel());
        bundle.putString(PREFERENCE_TYPE_KEY, getPreferenceType());
        bundle.putParcelableArrayList(PREFERENCE_OPTIONS_KEY, getPreferenceOptions());
        bundle.putInt(INDEX_POSITION_KEY, getIndexPosition());
        out.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareUserPreference> CREATOR = new NotificareUserPreferenceCreator();

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (o instanceof NotificareUserPreference) {
            // Two preferences with the same id are equal whatever their labels or selections;
            // hashCode below follows the same rule.
            result = this.id.equals(((NotificareUserPreference) o).id);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}

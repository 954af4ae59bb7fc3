/*
 * Describes a user segment by id, name and description. It converts between JSON, with keys _id,
 * name and description, and a Parcel that holds the same values in a Bundle. Equality and hashing
 * rest on the id alone, so segments from different sources compare equal whenever their ids match.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareUserSegmentCreator;

public class NotificareUserSegment implements Parcelable {

    private static String ID_KEY = "id";
    private static String NAME_KEY = "name";
    private static String DESCRIPTION_KEY = "description";

    private String id;
    private String name;
    private String description;

    public NotificareUserSegment(JSONObject jsonObject) throws JSONException {
        // Id and name are required; either one being absent or JSON null throws, while a missing
        // description is allowed.
        if (jsonObject.isNull("_id") || jsonObject.isNull("name")) {
            throw new JSONException("invalid user segment json value");
        }

        this.id = jsonObject.getString("_id");
        this.name = jsonObject.getString("name");
        // An absent description becomes the empty string, so segments built from JSON always have
        // a non-null description.
        this.description = jsonObject.optString("description", "");
    }

    public NotificareUserSegment(Parcel in) {
        Bundle bundle = in.readBundle(NotificareUserSegment.class.getClassLoader());

        this.id = bundle.getString(ID_KEY);
        this.name = bundle.getString(NAME_KEY);
        // Values come straight from the Bundle, so a missing key here yields null rather than the
        // empty string.
        this.description = bundle.getString(DESCRIPTION_KEY);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("_id", this.getId());
        jsonObject.put("name", this.getName());
        jsonObject.put("description", this.getDescription());

        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(ID_KEY, getId());
        bundle.putString(NAME_KEY, getName());
        bundle.putString(DESCRIPTION_KEY, getDescription());
        out.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareUserSegment> CREATOR = new NotificareUserSegmentCreator();

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (o instanceof NotificareUserSegment) {
            // Only ids are compared, e.g. two segments with id "x" but different names are equal
            // and share a hash code.
            result = this.id.equals(((NotificareUserSegment) o).id);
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

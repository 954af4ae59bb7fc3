/*
 * Holds one attachment's MIME type and URI and converts it to and from JSON and a Bundle wrapped
 * in a Parcel. Inside the Bundle the MIME type is stored under "type", not "mimeType".
 * writeToParcel and the Parcel constructor must therefore keep using the same KEY_* names.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareAttachmentCreator;

public class NotificareAttachment implements Parcelable {
    private static String KEY_TYPE = "type";
    private static String KEY_URI = "uri";

    private String mimeType;
    private String uri;

    public NotificareAttachment(JSONObject json) throws JSONException {
        // Either field missing or null makes the JSON invalid and throws, so an attachment built
        // from JSON always has both values.
        if (json.isNull("mimeType") || json.isNull("uri")) {
            throw new JSONException("invalid attachment json value");
        }
        this.mimeType = json.getString("mimeType");
        this.uri = json.getString("uri");
    }

    public NotificareAttachment(Parcel in) {
        Bundle bundle = in.readBundle(NotificareAttachment.class.getClassLoader());
        // Reads the MIME type from the same key that writeToParcel stores it under.
        this.mimeType = bundle.getString(KEY_TYPE);
        this.uri = bundle.getString(KEY_URI);
    }

    public String getMimeType() { return this.mimeType; }

    public String getUri() { return this.uri; }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mimeType", this.getMimeType());
        json.put("uri", this.getUri());
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, this.getMimeType());
        bundle.putString(KEY_URI, this.getUri());
        dest.writeBundle(bundle);
    }
    /**
     * Unmarshalling from a Parcel goes through NotificareAttachmentCreator.
     */
    public static Parcelable.Creator<NotificareAttachment> CREATOR = new NotificareAttachmentCreator();
}

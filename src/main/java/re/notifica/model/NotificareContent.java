/*
 * Holds one piece of notification content: a type string, and data that is either a JSONObject or
 * a String. When parsing JSON, data stays an object if "data" is one and otherwise becomes a
 * string. For parceling, data is flattened to text, and the Parcel constructor parses it again,
 * falling back to the plain string.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareContentCreator;

public class NotificareContent implements Parcelable {
    private static String KEY_TYPE = "type";
    private static String KEY_DATA = "data";

    private String type;
    private Object data; // either a JSONObject or a String

    public static String CONTENT_TYPE_TEXT = "re.notifica.content.Text";
    public static String CONTENT_TYPE_HTML = "re.notifica.content.HTML";
    public static String CONTENT_TYPE_URL = "re.notifica.content.URL";
    public static String CONTENT_TYPE_JPEG = "re.notifica.content.JPEG";
    public static String CONTENT_TYPE_PNG = "re.notifica.content.PNG";
    public static String CONTENT_TYPE_GIF = "re.notifica.content.GIF";
    public static String CONTENT_TYPE_MP4 = "re.notifica.content.MP4";
    public static String CONTENT_TYPE_TEXT_FIELD = "re.notifica.content.TextField";
    public static String CONTENT_TYPE_TEXT_VIEW = "re.notifica.content.TextView";
    public static String CONTENT_TYPE_DATE_PICKER = "re.notifica.content.DatePicker";
    public static String CONTENT_TYPE_PICKER = "re.notifica.content.Picker";
    public static String CONTENT_TYPE_SLIDER = "re.notifica.content.Slider";
    public static String CONTENT_TYPE_STEPPER = "re.notifica.content.Stepper";
    public static String CONTENT_TYPE_SWITCH = "re.notifica.content.Switch";
    public static String CONTENT_TYPE_MARKER = "re.notifica.content.Marker";

    public NotificareContent(JSONObject json) throws JSONException {
        // A missing or null type throws; data has no such check.
        if (json.isNull("type")) {
            throw new JSONException("invalid content json value");
        }
        this.type = json.getString("type");
        // data may be a JSON object, otherwise it is taken as a string
        this.data = json.optJSONObject("data");
        // A missing "data" key yields the empty string, so data is never null after this
        // constructor.
        if (this.data == null) {
            this.data = json.optString("data");
        }
    }

    public NotificareContent(Parcel in) {
        Bundle bundle = in.readBundle(NotificareContent.class.getClassLoader());
        this.type = bundle.getString(KEY_TYPE);
        // data needs to be interpreted back into what we received
        try {
            // Any stored text that parses as a JSON object comes back as a JSONObject, even when
            // it began as a string value such as {"a":1}.
            this.data = new JSONObject(bundle.getString(KEY_DATA));
        } catch (JSONException ex) {
            this.data = bundle.getString(KEY_DATA);
        }
    }

    public String getType() { return this.type; }

    public Object getData() { return this.data; }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", this.getType());
        // Stores data as a nested object or a plain string, the two shapes the JSON constructor
        // reads back.
        json.put("data", this.getData());
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, this.getType());
        // toString gives JSON text for an object and the string itself otherwise, which is what
        // the Parcel constructor tries to parse.
        bundle.putString(KEY_DATA, this.getData().toString());
        dest.writeBundle(bundle);
    }

    /**
     * Unmarshalling from a Parcel goes through NotificareContentCreator.
     */
    public static Parcelable.Creator<NotificareContent> CREATOR = new NotificareContentCreator();
}

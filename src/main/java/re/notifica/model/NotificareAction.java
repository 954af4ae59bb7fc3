/*
 * Holds one notification action (type, label, optional target, keyboard and camera flags) and
 * converts it to and from JSON and a Parcel. The JSON constructor and toJSONObject use the JSON
 * key names. The Parcel constructor and writeToParcel instead go through a single Bundle under the
 * KEY_* names, so each pair must read the keys it writes. Unmarshalling from a Parcel is delegated
 * to NotificareActionCreator through CREATOR.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareActionCreator;

public class NotificareAction implements Parcelable {

    private static String KEY_TYPE = "type";
    private static String KEY_LABEL = "label";
    private static String KEY_TARGET = "target";
    private static String KEY_KEYBOARD = "keyboard";
    private static String KEY_CAMERA = "camera";

    private String type;
    private String label;
    private String target;
    private Boolean keyboard;
    private Boolean camera;

    public static String ACTION_TYPE_CALLBACK = "re.notifica.action.Callback";
    public static String ACTION_TYPE_TELEPHONE = "re.notifica.action.Telephone";
    public static String ACTION_TYPE_SMS = "re.notifica.action.SMS";
    public static String ACTION_TYPE_MAIL = "re.notifica.action.Mail";
    public static String ACTION_TYPE_BROWSER = "re.notifica.action.Browser";
    public static String ACTION_TYPE_APP = "re.notifica.action.App";
    public static String ACTION_TYPE_CUSTOM = "re.notifica.action.Custom";

    public NotificareAction(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for an explicit null, so either case for type
        // or label throws.
        if (json.isNull("type") || json.isNull("label")) {
            throw new JSONException("invalid action json value");
        }
        this.type = json.getString("type");
        this.label = json.getString("label");
        // target is optional
        this.target = json.optString("target");
        // keyboard is optional
        this.keyboard = json.optBoolean("keyboard", false);
        // camera is optional
        this.camera = json.optBoolean("camera", false);
    }

    public NotificareAction(Parcel in) {
        Bundle bundle = in.readBundle(NotificareAction.class.getClassLoader());
        this.type = bundle.getString(KEY_TYPE);
        this.label = bundle.getString(KEY_LABEL);
        this.target = bundle.getString(KEY_TARGET);
        // getBoolean returns false for a missing key, which matches the false default used when
        // parsing JSON.
        this.keyboard = bundle.getBoolean(KEY_KEYBOARD);
        this.camera = bundle.getBoolean(KEY_CAMERA);
    }

    public String getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * Both constructors assign a primitive boolean here, so an instance built by either one never
     * holds null.
     */
    public Boolean getKeyboard() { return this.keyboard; }

    public Boolean getCamera() { return this.camera; }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", this.getType());
        json.put("label", this.getLabel());
        json.put("target", this.getTarget());
        json.put("keyboard", this.getKeyboard());
        json.put("camera", this.getCamera());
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
        bundle.putString(KEY_LABEL, this.getLabel());
        bundle.putString(KEY_TARGET, this.getTarget());
        // putBoolean takes a primitive, so the boxed flag is unboxed at this point.
        bundle.putBoolean(KEY_KEYBOARD, this.getKeyboard());
        bundle.putBoolean(KEY_CAMERA, this.getCamera());
        // The whole action travels as one Bundle, which the Parcel constructor reads back with
        // readBundle.
        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareAction> CREATOR = new NotificareActionCreator();
}

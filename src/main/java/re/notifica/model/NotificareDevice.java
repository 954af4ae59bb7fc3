/*
 * Holds one device record and converts it between three forms: a JSON object, an Android Parcel
 * and plain Java fields. The JSON constructor and toJSONObject use camel-case keys such as
 * "deviceID". The Parcel constructor and writeToParcel instead go through a Bundle keyed by the
 * snake-case constants below. Latitude and longitude use NaN to mean "no value". Both writers
 * leave a NaN coordinate out, and both readers turn a missing coordinate back into NaN, so the
 * absence survives either round trip.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificareDeviceCreator;

public class NotificareDevice implements Parcelable {

    /**
     * Bundle keys for the parcel form only; they must match between writeToParcel and the Parcel
     * constructor or fields come back null or zero.
     */
    private static String deviceIdKey = "device_id";
    private static String userIdKey = "user_id";
    private static String userNameKey = "user_name";
    private static String osVersionKey = "os_version";
    private static String appVersionKey = "app_version";
    private static String sdkVersionKey = "sdk_version";
    private static String deviceStringKey = "device_string";
    private static String timeZoneOffsetKey = "time_zone_offset";
    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";

    /**
     * Used by the Android framework to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<NotificareDevice> CREATOR = new NotificareDeviceCreator();

    private String deviceId;
    private String userId;
    private String userName;
    private String osVersion;
    private String appVersion;
    private String sdkVersion;
    private String deviceString;
    private double timeZoneOffset;
    /**
     * Latitude and longitude hold NaN when unknown, not zero, so a real position at 0,0 stays
     * distinct from a missing one.
     */
    private double latitude;
    private double longitude;

    /**
     * Rejects the object with a JSONException if any of the five required string fields is absent
     * or JSON null. Everything else is optional.
     */
    public NotificareDevice(JSONObject jsonObject) throws JSONException {

        // Required values.
        if (jsonObject.isNull("deviceID") || jsonObject.isNull("osVersion") || jsonObject.isNull("appVersion") || jsonObject.isNull("sdkVersion") || jsonObject.isNull("deviceString"))
            throw new JSONException("invalid device json value");

        this.deviceId = jsonObject.getString("deviceID");
        // The user fields become Java null when absent or JSON null, so anonymous devices are
        // allowed.
        this.userId = jsonObject.isNull("userID") ? null : jsonObject.getString("userID");
        this.userName = jsonObject.isNull("userName") ? null : jsonObject.getString("userName");
        this.osVersion = jsonObject.getString("osVersion");
        this.appVersion = jsonObject.getString("appVersion");
        this.sdkVersion = jsonObject.getString("sdkVersion");
        this.deviceString = jsonObject.getString("deviceString");
        // A missing offset becomes 0 rather than NaN, unlike the coordinates below.
        this.timeZoneOffset = jsonObject.optDouble("timeZoneOffset", 0d);
        // optDouble without a fallback returns NaN when the key is missing or not numeric, which
        // marks the coordinate as unknown.
        this.latitude = jsonObject.optDouble("latitude");
        this.longitude = jsonObject.optDouble("longitude");

    }

    /**
     * Reads the single Bundle that writeToParcel wrote; the class loader lets the Bundle unpack on
     * the receiving side.
     */
    public NotificareDevice(Parcel parcel) {

        Bundle data = parcel.readBundle(NotificareDevice.class.getClassLoader());
        this.deviceId = data.getString(deviceIdKey);
        this.userId = data.getString(userIdKey);
        this.userName = data.getString(userNameKey);
        this.osVersion = data.getString(osVersionKey);
        this.appVersion = data.getString(appVersionKey);
        this.sdkVersion = data.getString(sdkVersionKey);
        this.deviceString = data.getString(deviceStringKey);
        this.timeZoneOffset = data.getDouble(timeZoneOffsetKey);
        // Defaults to NaN because writeToParcel omits NaN coordinates; without the default a
        // missing key would read back as 0.0, a real position.
        this.latitude = data.getDouble(latitudeKey, Double.NaN);
        this.longitude = data.getDouble(longitudeKey, Double.NaN);

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public double getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(double timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds JSON with the same keys the JSON constructor reads, so the output can be parsed back
     * into an equal device.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceID", this.getDeviceId());
        // JSONObject.put with a null value stores no key, so a null user id or name is simply left
        // out of the output.
        jsonObject.put("userID", this.getUserId());
        jsonObject.put("userName", this.getUserName());
        jsonObject.put("osVersion", this.getOsVersion());
        jsonObject.put("appVersion", this.getAppVersion());
        jsonObject.put("sdkVersion", this.getSdkVersion());
        jsonObject.put("deviceString", this.getDeviceString());
        jsonObject.put("timeZoneOffset", this.getTimeZoneOffset());
        // Double.compare treats NaN as equal to NaN, unlike ==. This test is therefore false only
        // for NaN: for a latitude of 38.7 it returns nonzero and the key is written, while for NaN
        // it returns 0 and the key is skipped.
        if (Double.compare(Double.NaN, this.getLatitude()) != 0)
            jsonObject.put("latitude", this.getLatitude());
        if (Double.compare(Double.NaN, this.getLongitude()) != 0)
            jsonObject.put("longitude", this.getLongitude());
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Packs every field into one Bundle and writes that Bundle, so the Parcel constructor must
     * read the same keys in the same form.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Bundle data = new Bundle();
        data.putString(deviceIdKey, this.getDeviceId());
        data.putString(userIdKey, this.getUserId());
        data.putString(userNameKey, this.getUserName());
        data.putString(osVersionKey, this.getOsVersion());
        data.putString(appVersionKey, this.getAppVersion());
        data.putString(sdkVersionKey, this.getSdkVersion());
        data.putString(deviceStringKey, this.getDeviceString());
        data.putDouble(timeZoneOffsetKey, this.getTimeZoneOffset());

        // Skipping NaN keeps the key absent, which the Parcel constructor maps back to NaN.
        if (Double.compare(Double.NaN, this.getLatitude()) != 0)
            data.putDouble(latitudeKey, this.getLatitude());
        if (Double.compare(Double.NaN, this.getLongitude()) != 0)
            data.putDouble(longitudeKey, this.getLongitude());

        dest.writeBundle(data);

    }

    @Override
    public String toString() {
        // Returns only the device id, so log output and string concatenation show that id alone.
        return this.getDeviceId();
    }

}

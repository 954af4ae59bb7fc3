/*
 * Describes a purchasable product built from JSON or restored from a Parcel. The JSON constructor
 * requires an identifier, name and type. It parses the date with the shared formatter, and it sets
 * the Google Play flag when the "stores" array lists that store. The parcel form stores the date
 * as a string in that same format and parses it back on read. SkuDetails can be attached later
 * through its setter, but it is not carried by either the parcel or JSON output. Two products are
 * equal when their identifiers are equal.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.billing.SkuDetails;
import re.notifica.util.Log;

import unnamed.NotificareProductCreator;

public class NotificareProduct implements Parcelable {

    private static String logTag = NotificareProduct.class.getSimpleName();

    /**
     * One formatter serves both directions: JSON parsing, and the string round trip in
     * writeToParcel and the Parcel constructor.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    private static String identifierKey = "identifier";
    private static String nameKey = "name";
    private static String typeKey = "type";
    private static String dateKey = "date";
    private static String googlePlayKey = "google_play";

    private static String googlePlayStore = "GooglePlay";

    /**
     * Values the "type" field can be compared against.
     */
    public static String TYPE_CONSUMABLE = "consumable";
    public static String TYPE_ONETIME = "onetime";
    public static String TYPE_SUBSCRIPTION = "subscription";

    public static Parcelable.Creator<NotificareProduct> CREATOR = new NotificareProductCreator();

    private String identifier;
    private String name;
    private String type;
    private Date date;
    private Boolean googlePlay;

    /* Additional Google Play information */
    private SkuDetails skuDetails;

    /**
     * Throws JSONException when identifier, name or type is absent or null, and also when the
     * "stores" array is missing.
     */
    public NotificareProduct(JSONObject jsonObject) throws JSONException {

        // Required values.
        if (jsonObject.isNull("identifier") || jsonObject.isNull("name") || jsonObject.isNull("type"))
            throw new JSONException("invalid product json values");

        this.identifier = jsonObject.getString("identifier");
        this.name = jsonObject.getString("name");
        this.type = jsonObject.getString("type");
        // A date that is missing or does not match the pattern falls back to the time of
        // construction instead of failing.
        try {
            this.date = dateFormat.parse(jsonObject.optString("date"));
        } catch (ParseException e) {
            this.date = new Date();
        }

        this.googlePlay = false;

        // Scans every store entry; the flag becomes true if any entry equals "GooglePlay". For
        // example, ["GooglePlay"] gives true, while an empty array leaves it false.
        JSONArray storesArray = jsonObject.getJSONArray("stores");
        for (int i = 0; i < storesArray.length(); i++) {
            if (storesArray.getString(i).equals(googlePlayStore)) {
                this.googlePlay = true;
            }
        }

    }

    /**
     * The date string was written with the same formatter, so it normally parses. A failure is
     * logged, and the date falls back to now.
     */
    public NotificareProduct(Parcel parcel) {
        Bundle data = parcel.readBundle(NotificareProduct.class.getClassLoader());
        this.identifier = data.getString(identifierKey);
        this.name = data.getString(nameKey);
        this.type = data.getString(typeKey);

        try {
            this.date = dateFormat.parse(data.getString(dateKey));
        } catch (ParseException e) {
            Log.e(logTag, "error parsing date", e);
            this.date = new Date();
        }

        // Bundle.getBoolean returns false when the key is missing.
        this.googlePlay = data.getBoolean(googlePlayKey);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Boolean isGooglePlay() {
        return googlePlay;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Emits a "googlePlay" flag rather than a "stores" array. Its field set therefore differs from
     * what the JSON constructor reads.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("identifier", this.getIdentifier());
        jsonObject.put("name", this.getName());
        jsonObject.put("type", this.getType());
        jsonObject.put("date", this.getDate());
        jsonObject.put("googlePlay", this.isGooglePlay());
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the date as a formatted string, not as milliseconds. SkuDetails is not written, so it
     * is null after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putString(identifierKey, this.getIdentifier());
        data.putString(nameKey, this.getName());
        data.putString(typeKey, this.getType());
        data.putString(dateKey, dateFormat.format(this.getDate()));
        data.putBoolean(googlePlayKey, this.isGooglePlay());
        dest.writeBundle(data);
    }

    /**
     * Identity is the identifier alone, and hashCode below uses the same field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificareProduct)) return false;

        NotificareProduct p = (NotificareProduct) o;
        return identifier.equals(p.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}

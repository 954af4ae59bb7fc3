package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.Log;

import unnamed.NotificareApplicationInfoCreator;

public class NotificareApplicationInfo implements Parcelable {
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_REGION_CONFIG = "region_config";
    private static String KEY_SERVICES = "services";
    private static String KEY_ACTION_CATEGORIES = "action_categories";

    private String id;
    private String name;
    private NotificareRegionConfig regionConfig;
    private Map<String,Boolean> services;
    private Map<String,JSONObject> actionCategories;

    public static String SERVICE_KEY_OAUTH2 = "oauth2";
    public static String SERVICE_KEY_RICH_PUSH = "richPush";
    public static String SERVICE_KEY_LOCATION_SERVICES = "locationServices";
    public static String SERVICE_KEY_APNS = "apns";
    public static String SERVICE_KEY_GCM = "gcm";
    public static String SERVICE_KEY_WEBSOCKETS = "websockets";
    public static String SERVICE_KEY_PASSBOOK = "passbook";
    public static String SERVICE_KEY_IN_APP_PURCHASE = "inAppPurchase";

    public NotificareApplicationInfo(JSONObject json) throws JSONException {
        // fetch the _id
        this.id = json.getString("_id");

        // app name is optional
        this.name = json.optString("name");

        // regionconfig needs to be parsed from json object as well
        JSONObject rConfig = json.optJSONObject("regionConfig");
        if (rConfig != null) {
            this.regionConfig = new NotificareRegionConfig(rConfig);
        } else {
            this.regionConfig = null;
        }

        // services map is optional, and being a json object needs to be traversed as well
        JSONObject services = json.optJSONObject("services");
        // Always non-null, even when services is absent, so toJSONObject and writeToParcel
        // can use it.
        this.services = new HashMap<String, Boolean>();
        if (services != null) {
            Iterator<String> iterator = services.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Throws if a service value is not a boolean, failing the whole parse.
                Boolean value = services.getBoolean(key);
                this.services.put(key, value);
            }
        }

        // action categories, in JSON array format
        this.actionCategories = new HashMap<String, JSONObject>();
        JSONArray aCats = json.optJSONArray("actionCategories");
        if (aCats != null) {
            for (int i=0; i<aCats.length(); i++) {
                JSONObject cat = aCats.getJSONObject(i);
                // Categories are keyed by name, so a later category with the same name replaces an
                // earlier one.
                this.actionCategories.put(cat.getString("name"), cat);
            }
        }


    }

    /**
     * Mirrors writeToParcel: services and action categories each come from their own sub-bundle.
     */
    public NotificareApplicationInfo(Parcel in) {
        Bundle bundle = in.readBundle(NotificareApplicationInfo.class.getClassLoader());
        this.id = bundle.getString(KEY_ID);
        this.name = bundle.getString(KEY_NAME);

        // region config in a sub-bundle
        this.regionConfig = bundle.getParcelable(KEY_REGION_CONFIG);

        // services is itself holding a bundle of booleans
        this.services = new HashMap<String, Boolean>();
        Bundle bServices = bundle.getBundle(KEY_SERVICES);
        for (String key : bServices.keySet()) {
            this.services.put(key, bServices.getBoolean(key));
        }

        // action categories, in JSON encoded String format
        this.actionCategories = new HashMap<String, JSONObject>();
        // If writing hit a JSON error this sub-bundle is null, and iterating its keys then throws.
        Bundle bCats = bundle.getBundle(KEY_ACTION_CATEGORIES);
        try {
            for (String key : bCats.keySet()) {
                this.actionCategories.put(key, new JSONObject(bCats.getString(key)));
            }
        } catch (JSONException ex) {
            Log.e("NotificareAppInfo", "unable to parse actionCategories from parcel: "+ex.getMessage(), ex);
        }
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public NotificareRegionConfig getRegionConfig() { return this.regionConfig; }

    public Map<String,Boolean> getServices() {
        return this.services;
    }

    /**
     * A service counts as enabled only when it is stored as true.
     */
    public Boolean hasServiceEnabled(String serviceName) {
        return (this.services != null && Boolean.TRUE.equals(this.services.get(serviceName)));
    }

    public Map<String,JSONObject> getActionCategories() { return this.actionCategories; }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("_id", this.getId());
        json.put("name", this.getName());
        // regionConfig is null when the source JSON had none; the field is then left out.
        if (this.getRegionConfig() != null) {
            json.put("regionConfig", this.getRegionConfig().toJSONObject());
        }
        json.put("services", new JSONObject(this.getServices()));
        // convert JSONObjects into JSONArray
        JSONArray aCats = new JSONArray();
        // Rebuilds the array from map values, so the original order is not kept.
        for (JSONObject o : this.getActionCategories().values()) {
            aCats.put(o);
        }
        json.put("actionCategories", aCats);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, this.getId());
        bundle.putString(KEY_NAME, this.getName());

        // RegionConfig has its own isolated bundle
        bundle.putParcelable(KEY_REGION_CONFIG, this.getRegionConfig());

        // services bundle holds its own sub-bundle with the map
        Bundle bServices = new Bundle();
        for (String key : this.getServices().keySet()) {
            bServices.putBoolean(key, this.getServices().get(key));
        }
        bundle.putBundle(KEY_SERVICES, bServices);

        // actionCategories, stored as JSON strings keyed by name
        Bundle bCats = new Bundle();
        try {
            for (JSONObject o : this.getActionCategories().values()) {
                bCats.putString(o.getString("name"), o.toString());
            }
        } catch (JSONException ex) {
            // Any category without a name discards all categories for the parcel.
            bCats = null;
        }

        bundle.putBundle(KEY_ACTION_CATEGORIES, bCats);

        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<NotificareApplicationInfo> CREATOR = new NotificareApplicationInfoCreator();

}

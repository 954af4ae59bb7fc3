/*
 * Acts as a process-wide singleton that the application launches once: it loads settings from an
 * asset properties file, restores the saved device from shared preferences and fetches the
 * application info, which unlocks the ready listeners, location updates and billing. Most API
 * calls go through request, which builds the address from the apiUrl setting and gives the
 * response to an ApiCallback subclass that parses the JSON and passes a result or an error on to a
 * NotificareCallback. The device, its tags, region sessions and the location, beacon and billing
 * clients are fields shared by these calls, and device requests need a kept device or they fail at
 * once. Location, geofence and beacon events come back as broadcasts to the intent receiver
 * through PendingIntents with request codes 1 to 4.
 */
package re.notifica;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.api.Callback;
import re.notifica.api.Request;
import re.notifica.api.Response;
import re.notifica.api.Upload;
import re.notifica.beacon.BeaconClient;
import re.notifica.billing.BillingManager;
import re.notifica.billing.BillingResult;
import re.notifica.billing.Purchase;
import re.notifica.model.NotificareApplicationInfo;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareDevice;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificareProduct;
import re.notifica.model.NotificareRegion;
import re.notifica.model.NotificareRegionSession;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.util.Log;

import unnamed.AddDeviceTagsCallback;
import unnamed.ClearDeviceTagsCallback;
import unnamed.GcmRegisterTask;
import unnamed.GeofencesRemovedCallback;
import unnamed.RemoveDeviceTagCallback;

/**
 * The SDK's singleton: launched once by the application, it talks to the push API, keeps the
 * registered device, its tags, the inbox and the event logger, and runs location, region and
 * beacon monitoring and in-app billing.
 */
public class Notificare {

    public static final String TAG = Notificare.class.getSimpleName();
    public static final String SDK_VERSION = "1.0";
    /**
     * Paired with the notification id as the tag in cancelNotification, so notifications are told
     * apart by their tag while this number stays fixed.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Handed to service error listeners together with the connection error code, marking the
     * failure as coming from the location client.
     */
    public static final int LOCATION_REQUEST_CODE = 9000;
    /**
     * The one user id storeCredential uses, so SavedCredentialStore writes keys such as
     * Notificare.accessToken and Notificare.refreshToken.
     */
    private static final String CREDENTIAL_USER = "Notificare";

    /**
     * Created lazily by shared; launch resets most fields on this same object rather than making a
     * new one.
     */
    private static Notificare instance;

    private Context applicationContext;
    private Properties properties;
    private String applicationName;
    private String appVersionName;
    private NotificareLogger eventLogger;
    private NotificareInboxManager inboxManager;
    private NotificareApplicationInfo applicationInfo;
    private NotificareDevice device;
    /**
     * Cleared by launch and unregisterDevice; getDeviceTags returns this very list, so callers see
     * later changes and can change it themselves.
     */
    private List<String> deviceTags = new ArrayList<String>();
    /**
     * Every broadcast and PendingIntent is addressed to the class set at the moment it is built,
     * so PendingIntents made earlier keep the class they were made with.
     */
    private Class<?> intentReceiver = DefaultIntentReceiver.class;
    /**
     * Stays 0 until setUserPreferencesResource is called.
     */
    private int userPreferencesResource;
    private CredentialStore credentialStore;
    private List<Notificare$OnNotificareReadyListener> readyListeners = new ArrayList<Notificare$OnNotificareReadyListener>();
    private List<Notificare$OnBillingReadyListener> billingReadyListeners = new ArrayList<Notificare$OnBillingReadyListener>();
    private List<Notificare$OnServiceErrorListener> serviceErrorListeners = new ArrayList<Notificare$OnServiceErrorListener>();
    private GoogleApiClient locationClient;
    private PendingIntent geofencePendingIntent;
    /**
     * Set by refreshGeofences and read through readPendingGeofences; null until the first refresh.
     */
    private List<Geofence> pendingGeofences;
    /**
     * The last location given to updateLocation; while it is null getCurrentLocation falls back to
     * the fused provider's last known location.
     */
    private Location currentLocation;
    /**
     * Keyed by region id: an enter opens a session and an exit removes and logs it; a second enter
     * for the same region replaces the open session without logging it.
     */
    private Map<String, NotificareRegionSession> regionSessions = new HashMap<String, NotificareRegionSession>();
    private BeaconClient beaconClient;
    private BillingManager billingManager;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; every later
     * call returns the same object.
     */
    public static synchronized Notificare shared() {
        if (instance == null) {
            instance = new Notificare();
        }
        return instance;
    }

    // Accessors used by the request callbacks
    public static List<Geofence> readPendingGeofences(Notificare notificare) {
        // These static reads hand out live references: pendingGeofences is null before
        // refreshGeofences, and the location client and geofence PendingIntent are null before
        // enableLocationUpdates.
        return notificare.pendingGeofences;
    }

    public static GoogleApiClient readLocationClient(Notificare notificare) {
        return notificare.locationClient;
    }

    public static PendingIntent readGeofencePendingIntent(Notificare notificare) {
        return notificare.geofencePendingIntent;
    }

    /**
     * Starts the SDK for the application: reads assets/notificare.properties, sets up the logger,
     * the inbox and the saved device, then fetches the application info; once it arrives the ready
     * listeners are told and the intent receiver gets the Ready broadcast.
     */
    public void launch(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        applicationContext = context.getApplicationContext();
        properties = new Properties();
        try {
            InputStream in = applicationContext.getAssets().open("notificare.properties");
            properties.load(in);
            in.close();
        } catch (IOException e) {
            // A missing file leaves properties empty, so getApiUrl returns an empty string and
            // every relative path such as /application/info fails as a malformed URL in request.
            Log.e(TAG, "could not read notificare.properties", e);
        }
        PackageManager pm = applicationContext.getPackageManager();
        applicationName = pm.getApplicationLabel(applicationContext.getApplicationInfo()).toString();
        try {
            appVersionName = pm.getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version as an empty string, which registerDevice then
            // sends as appVersion.
            appVersionName = "";
        }
        eventLogger = new NotificareLogger(this);
        inboxManager = new NotificareInboxManager(applicationContext);
        // Clears state left by an earlier launch so tags, region sessions and clients start empty
        // on a relaunch.
        deviceTags.clear();
        regionSessions.clear();
        pendingGeofences = null;
        locationClient = null;
        beaconClient = null;
        billingManager = null;
        device = null;
        // Restores the device saved by keepDevice so device requests work before a new
        // registration; a saved value that is not valid JSON leaves device null.
        String savedDevice = getSavedState().getString("device", null);
        if (savedDevice != null) {
            try {
                device = new NotificareDevice(new JSONObject(savedDevice));
            } catch (JSONException e) {
                Log.e(TAG, "could not read saved device", e);
            }
        }
        credentialStore = new SavedCredentialStore();
        // On error only a log line is written, so for this launch the ready listeners and the
        // Ready broadcast never fire and applicationInfo stays null.
        request("GET", "/application/info", null, new ApiCallback<NotificareApplicationInfo>("fetchApplicationInfo", new NotificareCallback<NotificareApplicationInfo>() {
            public void onSuccess(NotificareApplicationInfo info) {
                applicationInfo = info;
                // Iterates over a copy so a listener may remove itself during the call without a
                // ConcurrentModificationException.
                for (Notificare$OnNotificareReadyListener listener : new ArrayList<Notificare$OnNotificareReadyListener>(readyListeners)) {
                    listener.onNotificareReady(info);
                }
                sendToIntentReceiver(new Intent(DefaultIntentReceiver.ACTION_READY));
                // Uses the flag saved by enableLocationUpdates, so updates turned on in an earlier
                // run restart on their own after launch.
                if (isLocationUpdatesEnabled()) {
                    enableLocationUpdates();
                }
                // Billing is set up only when the application has the in-app purchase service;
                // otherwise getBillingManager stays null.
                if (info.hasServiceEnabled(NotificareApplicationInfo.SERVICE_KEY_IN_APP_PURCHASE)) {
                    setUpBilling();
                }
            }

            public void onError(NotificareError error) {
                Log.e(TAG, "could not fetch application info", error);
            }
        }) {
            NotificareApplicationInfo parse(JSONObject data) throws JSONException {
                // A response without an application object throws here and ends in onError as an
                // invalid JSON response.
                return new NotificareApplicationInfo(data.getJSONObject("application"));
            }
        });
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getSDKVersionName() {
        return SDK_VERSION;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * The API's address from the apiUrl setting, without a trailing slash.
     */
    public String getApiUrl() {
        // The pattern strips every trailing slash, so a setting ending in two slashes loses both
        // and a path starting with a slash joins it without doubling; an absent setting gives an
        // empty string.
        return properties.getProperty("apiUrl", "").replaceAll("/+$", "");
    }

    public NotificareLogger getEventLogger() {
        return eventLogger;
    }

    public NotificareInboxManager getInboxManager() {
        return inboxManager;
    }

    public NotificareDevice getDevice() {
        return device;
    }

    public SharedPreferences getSavedState() {
        // One private preferences file holds the device, the locationUpdates flag and the stored
        // credentials.
        return applicationContext.getSharedPreferences("re.notifica.preferences", Context.MODE_PRIVATE);
    }

    public Class<?> getIntentReceiver() {
        return intentReceiver;
    }

    public void setIntentReceiver(Class<?> intentReceiver) {
        this.intentReceiver = intentReceiver;
    }

    public int getUserPreferencesResource() {
        return userPreferencesResource;
    }

    public void setUserPreferencesResource(int userPreferencesResource) {
        this.userPreferencesResource = userPreferencesResource;
    }

    public int getNotificationLayout() {
        return R.layout.notificare_notification;
    }

    public boolean shouldAlwaysLogBeacons() {
        // parseBoolean gives false for an absent setting and true only for the text true in any
        // letter case.
        return Boolean.parseBoolean(properties.getProperty("alwaysLogBeacons"));
    }

    /**
     * The app counts as in the foreground while one of the SDK's screens keeps a session open.
     */
    public boolean isForeground() {
        // False before launch, when no event logger exists yet.
        return eventLogger != null && eventLogger.isSessionActive();
    }

    public void addNotificareReadyListener(Notificare$OnNotificareReadyListener listener) {
        readyListeners.add(listener);
    }

    public void removeNotificareReadyListener(Notificare$OnNotificareReadyListener listener) {
        readyListeners.remove(listener);
    }

    public void addBillingReadyListener(Notificare$OnBillingReadyListener listener) {
        billingReadyListeners.add(listener);
    }

    public void removeBillingReadyListener(Notificare$OnBillingReadyListener listener) {
        billingReadyListeners.remove(listener);
    }

    public void addServiceErrorListener(Notificare$OnServiceErrorListener listener) {
        serviceErrorListeners.add(listener);
    }

    public void removeServiceErrorListener(Notificare$OnServiceErrorListener listener) {
        serviceErrorListeners.remove(listener);
    }

    /**
     * Sends an SDK broadcast to the app's intent receiver.
     */
    public void sendToIntentReceiver(Intent intent) {
        // setClass makes the broadcast explicit, so only the configured receiver class in this app
        // gets it.
        intent.setClass(applicationContext, intentReceiver);
        applicationContext.sendBroadcast(intent);
    }

    /**
     * A broadcast PendingIntent to the intent receiver; each request code is its own PendingIntent.
     */
    public PendingIntent createReceiverPendingIntent(Intent intent, int requestCode) {
        intent.setClass(applicationContext, intentReceiver);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same request code and matching
        // intent, replacing its extras; this is how disableLocationUpdates finds the code 2 intent
        // again. FLAG_MUTABLE lets the system add its own extras, such as location or geofence
        // data, when it fires.
        return PendingIntent.getBroadcast(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // region Requests

    /**
     * Request callback that turns a response into a result for a NotificareCallback.
     */
    abstract static class ApiCallback<T> implements Callback {
        /**
         * Used only in the debug log lines that mark a request's start and end.
         */
        private final String name;
        private final NotificareCallback<T> callback;

        ApiCallback(String name, NotificareCallback<T> callback) {
            this.name = name;
            this.callback = callback;
        }

        /**
         * Runs before onSuccess, so side effects such as keepDevice happen only once a response
         * parsed; a missing key throws JSONException.
         */
        abstract T parse(JSONObject data) throws JSONException;

        public void onStart() {
            Log.d(TAG, "Request started: " + name);
        }

        public void onCompleted(Response response) {
            Log.d(TAG, "Request completed: " + name + ": " + response.getResponseCode());
            // An error response skips parse entirely, so no side effect of parse takes place.
            if (response.getError() != null) {
                callback.onError(response.getError());
                return;
            }
            try {
                // onSuccess runs inside the try, so a NotificareError raised either by parse or by
                // the callback itself also ends in onError.
                callback.onSuccess(parse(response.getResponseData()));
            } catch (JSONException e) {
                // Any parse failure is reported with this fixed message; the original exception is
                // not passed on.
                callback.onError(new NotificareError("Invalid JSON response"));
            } catch (NotificareError e) {
                callback.onError(e);
            }
        }
    }

    /**
     * Parses the response's array under a key, one list element for each object in it.
     */
    abstract static class ListCallback<T> extends ApiCallback<List<T>> {
        private final String key;

        ListCallback(String name, String key, NotificareCallback<List<T>> callback) {
            super(name, callback);
            this.key = key;
        }

        abstract T item(JSONObject data) throws JSONException;

        List<T> parse(JSONObject data) throws JSONException {
            // A missing key throws and fails the whole request; an empty array gives an empty
            // list, and one element that is not an object fails the whole list.
            JSONArray array = data.getJSONArray(key);
            List<T> items = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                items.add(item(array.getJSONObject(i)));
            }
            return items;
        }
    }

    /**
     * An ApiCallback whose result is true once the API accepted the request.
     */
    static class DoneCallback extends ApiCallback<Boolean> {
        DoneCallback(String name, NotificareCallback<Boolean> callback) {
            super(name, callback);
        }

        /**
         * The body is ignored: any response without an error counts as success.
         */
        Boolean parse(JSONObject data) {
            return Boolean.TRUE;
        }
    }

    private URL apiUrl(String path) throws MalformedURLException {
        // A path starting with a slash is appended to the API base, so /device/abc becomes the
        // base plus /device/abc; any other path is used as a full address.
        return new URL(path.startsWith("/") ? getApiUrl() + path : path);
    }

    private void request(String method, String path, JSONObject body, Callback callback) {
        try {
            new Request(apiUrl(path), method, true, body, callback).call();
        } catch (MalformedURLException e) {
            // A bad address is reported through a made-up Response on the same onCompleted path,
            // so onError runs on the caller's thread and onStart is never called.
            Response response = new Response();
            response.setError(new NotificareError("Invalid address: " + path));
            callback.onCompleted(response);
        }
    }

    /**
     * The device request path, or null after telling the callback that no device is registered.
     */
    private String devicePath(NotificareCallback<?> callback) {
        // Callers must stop when this returns null, because the error has already been handed to
        // the callback; for device id abc the path is /device/abc.
        if (device == null) {
            callback.onError(new NotificareError("Device not registered", NotificareError.NOT_FOUND));
            return null;
        }
        return "/device/" + device.getDeviceId();
    }

    /**
     * Expects an even count of alternating String keys and values; an odd count or a key of
     * another type throws an unchecked exception that is not caught here.
     */
    private JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // With Android's JSONObject a null value removes the key, so a null data argument
                // leaves the data field out of the body.
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            // Added after the pairs, so whenever a device is kept its id replaces any deviceID
            // given in the pairs.
            if (device != null) {
                json.put("deviceID", device.getDeviceId());
            }
        } catch (JSONException e) {
            // On failure the object is returned with the pairs added before the error.
            Log.e(TAG, "could not build request body", e);
        }
        return json;
    }

    // endregion

    // region Events and replies

    public void createEvent(String sessionId, String name, JSONObject data, NotificareCallback callback) {
        // The body carries type, sessionID, data and, via json, the kept device's id; success
        // means only that the API accepted it.
        request("POST", "/event", json("type", name, "sessionID", sessionId, "data", data), new DoneCallback("createEvent", callback));
    }

    public void createEvent(String sessionId, String name, String notificationId, JSONObject data, NotificareCallback callback) {
        // Same as the overload above, plus the id of the notification the event belongs to.
        request("POST", "/event", json("type", name, "sessionID", sessionId, "notification", notificationId, "data", data), new DoneCallback("createEvent", callback));
    }

    public void createEvent(String sessionId, String name, Map data, NotificareCallback callback) {
        createEvent(sessionId, name, new JSONObject(data), callback);
    }

    public void createReply(String notificationId, String label, Map<String, Object> data, NotificareCallback callback) {
        // The reply's data map becomes a JSON object; the device id is added by json when a device
        // is kept.
        request("POST", "/reply", json("notification", notificationId, "label", label, "data", new JSONObject(data)), new DoneCallback("createReply", callback));
    }

    /**
     * Posts the reply to the action's own target address instead of the API.
     */
    public void callWebhook(String target, String notificationId, String label, Map<String, Object> data, NotificareCallback callback) {
        try {
            // Sent to the action's full target address, not a path under the API base, with the
            // same body shape as createReply.
            new Request(new URL(target), "POST", false, json("notification", notificationId, "label", label, "data", new JSONObject(data)), new DoneCallback("callWebhook", callback)).call();
        } catch (MalformedURLException e) {
            // A bad target is reported straight to the callback, so no onStart or onCompleted
            // runs.
            callback.onError(new NotificareError("Invalid webhook address: " + target));
        }
    }

    /**
     * Uploads a file for a notification's reply; the callback gets its path on the upload server.
     */
    public void uploadFile(String notificationId, String contentType, byte[] data, NotificareCallback<String> callback) {
        // The callback's result is the filename field of the upload response; a response without
        // it fails as invalid JSON.
        ApiCallback<String> uploadCallback = new ApiCallback<String>("uploadFile", callback) {
            String parse(JSONObject response) throws JSONException {
                return response.getString("filename");
            }
        };
        try {
            // The upload goes to /upload/notification/ followed by the notification id, under the
            // API base.
            new Upload(apiUrl("/upload/notification/" + notificationId), "POST", true, contentType, data, uploadCallback).call();
        } catch (MalformedURLException e) {
            callback.onError(new NotificareError("Invalid address"));
        }
    }

    // endregion

    // region Device

    /**
     * Registers for push with the sender id of the properties; the id comes back to the intent
     * receiver as a RegistrationFinished broadcast.
     */
    public void enableNotifications() {
        // An absent gcmSenderId setting passes null to the task.
        new GcmRegisterTask(applicationContext).execute(properties.getProperty("gcmSenderId"));
    }

    /**
     * Registers this device with the API under the push token and keeps it.
     */
    public void registerDevice(final String token, NotificareCallback<String> callback) {
        // getOffset at the current time includes daylight saving, and dividing milliseconds by
        // 3600000.0 gives hours: 19800000 ms becomes 5.5, and -18000000 ms becomes -5.0.
        double offset = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0;
        JSONObject body = json("deviceID", token, "osVersion", Build.VERSION.RELEASE, "appVersion", appVersionName,
                "sdkVersion", SDK_VERSION, "deviceString", Build.MANUFACTURER + " " + Build.MODEL, "timeZoneOffset", offset);
        // The callback receives the token that was passed in, not an id from the response; the
        // device is saved in parse, so it is kept before onSuccess runs.
        request("POST", "/device", body, new ApiCallback<String>("registerDevice", callback) {
            String parse(JSONObject data) throws JSONException {
                keepDevice(new NotificareDevice(data.getJSONObject("device")));
                return token;
            }
        });
    }

    /**
     * A null device removes the saved entry; commit writes synchronously, so the next launch sees
     * the change even if the process ends right after.
     */
    private void keepDevice(NotificareDevice newDevice) throws JSONException {
        device = newDevice;
        SharedPreferences.Editor editor = getSavedState().edit();
        if (device == null) {
            editor.remove("device");
        } else {
            editor.putString("device", device.toJSONObject().toString());
        }
        editor.commit();
    }

    /**
     * Removes the registered device from the API and forgets it.
     */
    public void unregisterDevice(NotificareCallback<Boolean> callback) {
        String path = devicePath(callback);
        if (path != null) {
            request("DELETE", path, null, new ApiCallback<Boolean>("unregisterDevice", callback) {
                Boolean parse(JSONObject data) throws JSONException {
                    // Runs only after the API accepted the delete; on an error the device and its
                    // tags are kept.
                    keepDevice(null);
                    deviceTags.clear();
                    return Boolean.TRUE;
                }
            });
        }
    }

    /**
     * On success the kept device is replaced by the server's copy from the response, so local
     * fields follow what the API stored.
     */
    private void updateDevice(String name, JSONObject changes, NotificareCallback<Boolean> callback) {
        String path = devicePath(callback);
        if (path != null) {
            request("PUT", path, changes, new ApiCallback<Boolean>(name, callback) {
                Boolean parse(JSONObject data) throws JSONException {
                    keepDevice(new NotificareDevice(data.getJSONObject("device")));
                    return Boolean.TRUE;
                }
            });
        }
    }

    /**
     * Sends the device's current time zone offset, in hours, to the API.
     */
    public void updateTimeZone(NotificareCallback<Boolean> callback) {
        // Same hour conversion as registerDevice, taken at the time of the call.
        updateDevice("updateTimeZone", json("timeZoneOffset", TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0), callback);
    }

    /**
     * Sends the device's position to the API and keeps it as the current location.
     */
    public void updateLocation(Location location, NotificareCallback<Boolean> callback) {
        // Set before the request, so the current location changes even when the update fails or no
        // device is registered.
        currentLocation = location;
        updateDevice("updateLocation", json("latitude", location.getLatitude(), "longitude", location.getLongitude()), callback);
    }

    public List<String> getDeviceTags() {
        return deviceTags;
    }

    public void addDeviceTags(List<String> tags, NotificareCallback<Boolean> callback) {
        String path = devicePath(callback);
        if (path != null) {
            // The tags go as a JSON array to /addtags; the callback object also receives this
            // instance and the requested tags.
            request("PUT", path + "/addtags", json("tags", new JSONArray(tags)), new AddDeviceTagsCallback(this, callback, tags));
        }
    }

    public void removeDeviceTag(String tag, NotificareCallback<Boolean> callback) {
        String path = devicePath(callback);
        if (path != null) {
            // A single tag goes to /removetag; the callback object also receives the tag that was
            // asked for.
            request("PUT", path + "/removetag", json("tag", tag), new RemoveDeviceTagCallback(this, callback, tag));
        }
    }

    public void clearDeviceTags(NotificareCallback<Boolean> callback) {
        String path = devicePath(callback);
        if (path != null) {
            // No body is sent; the callback object receives this instance to work on.
            request("PUT", path + "/cleartags", null, new ClearDeviceTagsCallback(this, callback));
        }
    }

    // endregion

    // region Notifications

    public void fetchNotification(String notificationId, NotificareCallback<NotificareNotification> callback) {
        // A response without a notification object fails as invalid JSON.
        request("GET", "/notification/" + notificationId, null, new ApiCallback<NotificareNotification>("fetchNotification", callback) {
            NotificareNotification parse(JSONObject data) throws JSONException {
                return new NotificareNotification(data.getJSONObject("notification"));
            }
        });
    }

    /**
     * Removes the notification shown in the status bar for this notification id.
     */
    public void cancelNotification(String notificationId) {
        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the status bar entry posted under this id as tag and NOTIFICATION_ID as its
        // number; nothing is sent to the API.
        manager.cancel(notificationId, NOTIFICATION_ID);
    }

    // endregion

    // region Location, regions and beacons

    public boolean isLocationUpdatesEnabled() {
        // False until enableLocationUpdates has been called in this or an earlier run.
        return getSavedState().getBoolean("locationUpdates", false);
    }

    /**
     * Connects the location client and asks for location updates, which reach the intent receiver
     * as LocationUpdate broadcasts.
     */
    public void enableLocationUpdates() {
        // Saved first, so the next launch turns updates on again even if this connection fails.
        getSavedState().edit().putBoolean("locationUpdates", true).commit();
        // The client and its PendingIntents are built only once per launch; later calls only
        // connect again.
        if (locationClient == null) {
            // Kept in a field so refreshGeofences and disableLocationUpdates address the same
            // geofence PendingIntent, request code 1.
            geofencePendingIntent = createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_GEOFENCE_TRANSITION), 1);
            final PendingIntent locationIntent = createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_LOCATION_UPDATE), 2);
            locationClient = new GoogleApiClient.Builder(applicationContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        public void onConnected(Bundle connectionHint) {
                            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            // Requested on every connection, including a reconnect after a
                            // suspension, because onConnected runs each time the client connects.
                            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, locationIntent);
                        }

                        public void onConnectionSuspended(int cause) {
                            Log.w(TAG, "location client suspended: " + cause);
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        public void onConnectionFailed(ConnectionResult result) {
                            // Iterates over a copy so listeners may unregister during the call.
                            for (Notificare$OnServiceErrorListener listener : new ArrayList<Notificare$OnServiceErrorListener>(serviceErrorListeners)) {
                                listener.onServiceError(result.getErrorCode(), LOCATION_REQUEST_CODE);
                            }
                        }
                    })
                    .build();
        }
        // GoogleApiClient ignores connect when the client is already connected or connecting.
        locationClient.connect();
    }

    /**
     * Stops location updates, removes the geofences and the beacon monitoring.
     */
    public void disableLocationUpdates() {
        getSavedState().edit().putBoolean("locationUpdates", false).commit();
        // Only a connected client has its updates and geofences removed; the flag is cleared in
        // either case, so the next launch does not restart updates.
        if (locationClient != null && locationClient.isConnected()) {
            // Rebuilding the intent with request code 2 and the same action yields the
            // PendingIntent that was registered, which removal must match.
            LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_LOCATION_UPDATE), 2));
            LocationServices.GeofencingApi.removeGeofences(locationClient, geofencePendingIntent);
            locationClient.disconnect();
        }
        if (beaconClient != null) {
            // Dropping the client means the next region enter with beacons builds a fresh one.
            beaconClient.dispose();
            beaconClient = null;
        }
    }

    public Location getCurrentLocation() {
        // Falls back to the provider only while no location was kept and the client is connected;
        // otherwise returns the kept value, which may be null.
        if (currentLocation == null && locationClient != null && locationClient.isConnected()) {
            return LocationServices.FusedLocationApi.getLastLocation(locationClient);
        }
        return currentLocation;
    }

    /**
     * Fetches the regions nearest to the location and hands them on as geofences.
     */
    public void fetchNearestGeofences(Location location, NotificareCallback<List<Geofence>> callback) {
        // Doubles are written with their usual string form, so latitude 52.1 and longitude 4.3
        // give /region/bylocation/52.1/4.3?limit=10, at most ten regions.
        request("GET", "/region/bylocation/" + location.getLatitude() + "/" + location.getLongitude() + "?limit=10", null,
                new ListCallback<Geofence>("fetchNearestGeofences", "regions", callback) {
                    Geofence item(JSONObject data) throws JSONException {
                        NotificareRegion region = new NotificareRegion(data);
                        // The region id becomes the request id so transition broadcasts can be
                        // matched to regions; the region's distance is the radius, and each fence
                        // never expires and reports enter and exit.
                        return new Geofence.Builder()
                                .setRequestId(region.getRegionId())
                                .setCircularRegion(region.getGeometry().getLatitude(), region.getGeometry().getLongitude(), region.getDistance().floatValue())
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                .build();
                    }
                });
    }

    /**
     * Replaces the monitored geofences: the old ones are removed first, then GeofencesRemovedCallback
     * adds these.
     */
    public void refreshGeofences(List<Geofence> geofences) {
        // Kept even when the client is not connected, in which case nothing is removed or added
        // now.
        pendingGeofences = geofences;
        if (locationClient != null && locationClient.isConnected()) {
            // Removing first keeps fences from earlier fetches from piling up; the callback gets
            // this instance to reach the pending list.
            LocationServices.GeofencingApi.removeGeofences(locationClient, geofencePendingIntent).setResultCallback(new GeofencesRemovedCallback(this));
        }
    }

    public BeaconClient getBeaconClient() {
        return beaconClient;
    }

    private void trigger(String type, String key, String id, NotificareCallback<Boolean> callback) {
        // The body holds type and the given key with the id, plus deviceID; the type string also
        // serves as the request's log name.
        request("POST", "/trigger", json("type", type, key, id), new DoneCallback(type, callback));
    }

    /**
     * Triggers a region enter on the API, opens the region's session and, when the region has
     * beacons, starts monitoring them with the application's proximity UUID.
     */
    public void triggerRegionEnter(final String regionId, NotificareCallback<Boolean> callback) {
        // The session opens at once, whatever the trigger's outcome.
        trigger("re.notifica.trigger.region.Enter", "region", regionId, callback);
        NotificareRegionSession session = new NotificareRegionSession(regionId);
        if (getCurrentLocation() != null) {
            session.addLocation(getCurrentLocation());
        }
        regionSessions.put(regionId, session);
        // Beacons are fetched only when the application info has a region config with a proximity
        // UUID, for example never before the info arrives.
        if (applicationInfo == null || applicationInfo.getRegionConfig() == null || applicationInfo.getRegionConfig().getProximityUUID() == null) {
            return;
        }
        request("GET", "/beacon/forregion/" + regionId, null, new ListCallback<NotificareBeacon>("fetchBeacons", "beacons", new NotificareCallback<List<NotificareBeacon>>() {
            public void onSuccess(List<NotificareBeacon> beacons) {
                // A region without beacons creates no beacon client.
                if (beacons.isEmpty()) {
                    return;
                }
                // One client is shared by all regions, built on first need with request codes 3
                // for transitions and 4 for ranging.
                if (beaconClient == null) {
                    beaconClient = new BeaconClient(applicationInfo.getRegionConfig().getProximityUUID(),
                            createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_BEACON_TRANSITION), 3),
                            createReceiverPendingIntent(new Intent(DefaultIntentReceiver.ACTION_BEACONS_RANGED), 4), 0, 0);
                }
                // The region's beacons are set before its monitoring starts.
                beaconClient.setBeacons(beacons, regionId);
                beaconClient.startMonitoringBeacons(regionId);
            }

            public void onError(NotificareError error) {
                Log.e(TAG, "could not fetch beacons", error);
            }
        }) {
            NotificareBeacon item(JSONObject data) throws JSONException {
                return new NotificareBeacon(data);
            }
        });
    }

    /**
     * Triggers a region exit on the API, logs the region's session and stops its beacons.
     */
    public void triggerRegionExit(String regionId, NotificareCallback<Boolean> callback) {
        trigger("re.notifica.trigger.region.Exit", "region", regionId, callback);
        // An exit without a matching enter finds no session, so nothing is logged.
        NotificareRegionSession session = regionSessions.remove(regionId);
        if (session != null) {
            if (getCurrentLocation() != null) {
                session.addLocation(getCurrentLocation());
            }
            session.end();
            // The session gets its end and a last location, when one is known, before it is
            // logged.
            eventLogger.logRegionSession(session);
        }
        if (beaconClient != null) {
            // Runs even when no session was open for the region.
            beaconClient.stopMonitoringBeacons(regionId);
        }
    }

    public void triggerBeaconEnter(NotificareBeacon beacon, NotificareCallback<Boolean> callback) {
        // Uses the beacon's id under the beacon key; the exit trigger below mirrors it.
        trigger("re.notifica.trigger.beacon.Enter", "beacon", beacon.getBeaconId(), callback);
    }

    public void triggerBeaconExit(NotificareBeacon beacon, NotificareCallback<Boolean> callback) {
        trigger("re.notifica.trigger.beacon.Exit", "beacon", beacon.getBeaconId(), callback);
    }

    // endregion

    // region Billing

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * Binds the store's billing service; a supported setup tells the billing ready listeners.
     */
    private void setUpBilling() {
        // Replaces any earlier manager for this launch.
        billingManager = new BillingManager(applicationContext);
        billingManager.startSetup(new BillingManager.OnBillingSetupFinishedListener() {
            public void onBillingSetupFinished(BillingResult result) {
                // Only listeners registered before setup finishes are called; on failure they are
                // never called, and only a warning is logged.
                if (result.isSuccess()) {
                    for (Notificare$OnBillingReadyListener listener : new ArrayList<Notificare$OnBillingReadyListener>(billingReadyListeners)) {
                        listener.onBillingReady();
                    }
                } else {
                    Log.w(TAG, "billing not available: " + result.getMessage());
                }
            }
        });
    }

    public void fetchProducts(NotificareCallback<List<NotificareProduct>> callback) {
        // Each object in the products array becomes a NotificareProduct; a response without the
        // array fails as invalid JSON.
        request("GET", "/product", null, new ListCallback<NotificareProduct>("fetchProducts", "products", callback) {
            NotificareProduct item(JSONObject data) throws JSONException {
                return new NotificareProduct(data);
            }
        });
    }

    public void verifyPurchase(Purchase purchase, NotificareCallback<Boolean> callback) {
        // Sends the product id, the purchase's original JSON and its signature; success only means
        // the API accepted the request.
        request("POST", "/purchase", json("productIdentifier", purchase.getProductId(), "originalJson", purchase.getOriginalJson(),
                "signature", purchase.getSignature()), new DoneCallback("verifyPurchase", callback));
    }

    // endregion

    // region User credentials

    public CredentialStore getCredentialStore() {
        return credentialStore;
    }

    /**
     * Keeps the signed-in user's credential for later UserRequests.
     */
    public void storeCredential(Credential credential) {
        try {
            // An IOException from the store is logged and not passed on.
            credentialStore.store(CREDENTIAL_USER, credential);
        } catch (IOException e) {
            Log.e(TAG, "could not store credential", e);
        }
    }

    /**
     * Keeps OAuth2 credentials in the SDK's saved state.
     */
    class SavedCredentialStore implements CredentialStore {
        public boolean load(String userId, Credential credential) {
            SharedPreferences state = getSavedState();
            // Without a saved access token the credential is left unchanged and false is returned.
            if (!state.contains(userId + ".accessToken")) {
                return false;
            }
            credential.setAccessToken(state.getString(userId + ".accessToken", null));
            credential.setRefreshToken(state.getString(userId + ".refreshToken", null));
            if (state.contains(userId + ".expiresAt")) {
                // The expiry is set only when one was stored; otherwise the credential keeps its
                // own value.
                credential.setExpirationTimeMilliseconds(state.getLong(userId + ".expiresAt", 0));
            }
            return true;
        }

        public void store(String userId, Credential credential) {
            SharedPreferences.Editor editor = getSavedState().edit();
            editor.putString(userId + ".accessToken", credential.getAccessToken());
            editor.putString(userId + ".refreshToken", credential.getRefreshToken());
            // The expiry is written only when the credential has one.
            if (credential.getExpirationTimeMilliseconds() != null) {
                editor.putLong(userId + ".expiresAt", credential.getExpirationTimeMilliseconds());
            }
            editor.commit();
        }

        public void delete(String userId, Credential credential) {
            // Removes the three keys of the user id whatever credential is passed.
            getSavedState().edit().remove(userId + ".accessToken").remove(userId + ".refreshToken").remove(userId + ".expiresAt").commit();
        }
    }

    // endregion
}

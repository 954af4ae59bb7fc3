package re.notifica.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push registration id that GCM handed to this app.
 */
public final class GCMRegistrar {

    /**
     * Preferences file and key under which the registration id is stored; changing either loses
     * ids already kept.
     */
    private static final String PREFERENCES = "re.notifica.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The kept registration id, or an empty string when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        // commit() writes to disk before returning.
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    public static boolean isRegistered(Context context) {
        // An empty id, which getRegistrationId also returns when none is kept, counts as not
        // registered.
        return getRegistrationId(context).length() > 0;
    }
}

/*
 * Lets the user switch location updates and device tags on a preference screen. Each creation
 * wipes the default shared preferences and refills them with the current location flag and one
 * true entry per device tag, then loads the app's optional preference resource and the library's
 * own. While the screen is resumed, each change is pushed back: location updates are enabled or
 * disabled, and tags are added or removed one at a time.
 */
package re.notifica.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.util.Log;

import unnamed.AddTagCallback;
import unnamed.RemoveTagCallback;

public class UserPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = UserPreferencesActivity.class.getSimpleName();
	public static String getTag() {
		return UserPreferencesActivity.TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing removes every key in the default preferences, so switches for tags the device
		// no longer has are left with no stored value.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// clear any previously stored values
		editor.clear();

		// location updates switch
		editor.putBoolean("pref_key_location_updates", Notificare.shared().isLocationUpdatesEnabled());

		// trigger the switches for the current device tags
		for (String tag : Notificare.shared().getDeviceTags()) {
			// Stored under the key "pref_key_<tag>" that changes are acted on for.
			editor.putBoolean("pref_key_" + tag, true);
		}

		// Committed before any preferences are added, so they read the fresh values.
		editor.commit();

		// Zero means there is no app-supplied resource.
		if (Notificare.shared().getUserPreferencesResource() != 0) {
			addPreferencesFromResource(Notificare.shared().getUserPreferencesResource());
		}

		addPreferencesFromResource(R.xml.notificare_preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Notificare.shared().getEventLogger().logStartSession();

		// Registered only while resumed, so the writes made in onCreate trigger no tag or location
		// calls.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Notificare.shared().getEventLogger().logEndSession();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "preferences changed for " + key);

		// Checked before the prefix test, since this key also starts with pref_key_ and would
		// otherwise be taken as a tag.
		if (key.equals("pref_key_location_updates")) {
			if (sharedPreferences.getBoolean(key, false)) {
				Notificare.shared().enableLocationUpdates();
			} else {
				Notificare.shared().disableLocationUpdates();
			}
		} else if (key.startsWith("pref_key_")) {
			// Drops the nine-character prefix: pref_key_news gives the tag news.
			String tag = key.substring(9);
			if (sharedPreferences.getBoolean(key, false)) {
				ArrayList<String> tags = new ArrayList<String>(1);
				tags.add(tag);
				Notificare.shared().addDeviceTags(tags, new AddTagCallback(this, tag));
			} else {
				Notificare.shared().removeDeviceTag(tag, new RemoveTagCallback(this, tag));
			}
		}
	}
}

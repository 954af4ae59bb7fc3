/*
 * Opens the preferences screen after adding a device tag and turning on location updates. It
 * checks that the switches reflect that state, and that tapping them changes both the SDK's state
 * and the tags the API holds for the device. tap() clicks the list row whose preference key
 * matches and returns that preference, so its new state can be read.
 */
package re.notifica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.zendaren.cndradar.AppTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import re.notifica.Notificare;

/**
 * The preferences screen: a switch for location updates and one per device tag.
 */
public class UserPreferencesActivityTest extends AppTest {

    private static SwitchPreference tap(UserPreferencesActivity activity, String key) {
        ListView list = activity.getListView();
        // Walks the adapter rows; for a key that is not listed, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
        return (SwitchPreference) activity.findPreference(key);
    }

    @Test
    public void switchesShowAndChangeLocationUpdatesAndTags() throws Exception {
        String deviceId = registered();
        Notificare notificare = Notificare.shared();
        new Outcome<Boolean>() {{ notificare.addDeviceTags(Arrays.asList("alerts"), this); }}.await();
        notificare.enableLocationUpdates();

        UserPreferencesActivity activity = Robolectric.setupActivity(UserPreferencesActivity.class);
        // Three rows, and news is listed although the device only has the alerts tag.
        assertEquals(3, activity.getListView().getAdapter().getCount());
        assertTrue(((SwitchPreference) activity.findPreference("pref_key_alerts")).isChecked());
        assertFalse(((SwitchPreference) activity.findPreference("pref_key_news")).isChecked());
        assertTrue(((SwitchPreference) activity.findPreference("pref_key_location_updates")).isChecked());

        assertTrue(tap(activity, "pref_key_news").isChecked());
        assertFalse(tap(activity, "pref_key_alerts").isChecked());
        // Waits for the SDK's tag list to become exactly news before checking the API's copy for
        // this device.
        waitFor(() -> notificare.getDeviceTags().equals(Collections.singletonList("news")));
        assertEquals(Collections.singletonList("news"), api.tags.get(deviceId));

        assertFalse(tap(activity, "pref_key_location_updates").isChecked());
        // The location setting is checked straight after each tap, with no wait.
        assertFalse(notificare.isLocationUpdatesEnabled());
        tap(activity, "pref_key_location_updates");
        assertTrue(notificare.isLocationUpdatesEnabled());
    }
}

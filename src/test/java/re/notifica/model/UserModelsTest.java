/*
 * Checks NotificareUser, NotificareDevice, NotificareUserPreference with its options, and
 * NotificareUserSegment. It covers reading from the API's JSON, changes made through their
 * methods, Parcel round trips, write-back to JSON, and which missing fields make the constructors
 * refuse their input.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user models of the sign-in part, from the API's JSON and through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class UserModelsTest {

    @Test
    public void user() throws Exception {
        NotificareUser user = new NotificareUser(new JSONObject("{\"userID\":\"user-alice\",\"userName\":\"alice@cndradar.example\",\"segments\":[\"drivers\",\"premium\"]}"));
        assertNull(user.getAccessToken());
        // Adding a segment the user already has leaves the list unchanged, with no duplicate.
        user.addSegment("drivers");
        assertEquals(Arrays.asList("drivers", "premium"), user.getSegments());
        NotificareUser copy = Parcels.roundTrip(user, NotificareUser.CREATOR);
        assertEquals("user-alice", copy.getUserId());
        assertEquals("alice@cndradar.example", copy.getUserName());
        assertEquals(Arrays.asList("drivers", "premium"), copy.getSegments());
        // userID is required, so a user without one is refused.
        Parcels.assertInvalid("{\"userName\":\"nobody\"}", NotificareUser.class);
        // Null values in the API's JSON stay null.
        assertNull(new NotificareUser(new JSONObject("{\"userID\":\"user-alice\",\"userName\":\"alice\",\"accessToken\":null}")).getAccessToken());
        NotificareDevice device = new NotificareDevice(new JSONObject("{\"deviceID\":\"d-1\",\"osVersion\":\"15\",\"appVersion\":\"1.0\",\"sdkVersion\":\"1.0\",\"deviceString\":\"Robolectric\",\"userID\":null,\"userName\":null}"));
        assertNull(device.getUserId());
        assertNull(device.getUserName());
    }

    @Test
    public void preferenceWithOptions() throws Exception {
        NotificareUserPreference preference = new NotificareUserPreference(new JSONObject("{\"_id\":\"pref-1\",\"label\":\"Alerts\",\"preferenceType\":\"choice\",\"indexPosition\":2,"
                + "\"preferenceOptions\":[{\"label\":\"Critical\",\"userSegment\":\"seg-critical\",\"selected\":true},{\"label\":\"All\",\"userSegment\":\"seg-all\"}]}"));
        // Options count whether selected or not: seg-all is found though its option is unselected.
        assertTrue(preference.containsUserSegment("seg-all"));
        preference.selectSegment("seg-all");
        preference.deselectSegment("seg-critical");
        // Selecting a segment that no option has throws nothing.
        preference.selectSegment("seg-unknown");
        NotificareUserPreference copy = Parcels.roundTrip(preference, NotificareUserPreference.CREATOR);
        // The copy equals the changed preference and keeps the new selection.
        assertEquals(preference, copy);
        assertEquals("choice", copy.getPreferenceType());
        assertEquals(2, copy.getIndexPosition());
        assertFalse(copy.getPreferenceOptions().get(0).isSelected());
        assertTrue(copy.getPreferenceOptions().get(1).isSelected());
        // seg-critical is still found after being deselected.
        assertTrue(copy.containsUserSegment("seg-critical"));
        // JSON write-back keeps each option's segment id at its position.
        assertEquals("seg-all", new NotificareUserPreference(new JSONObject(preference.toJSONObject().toString())).getPreferenceOptions().get(1).getUserSegmentId());
        // A preference with only _id and label is refused, and an option needs its userSegment.
        Parcels.assertInvalid("{\"_id\":\"pref-1\",\"label\":\"Alerts\"}", NotificareUserPreference.class);
        Parcels.assertInvalid("{\"label\":\"Critical\"}", NotificareUserPreferenceOption.class);

        NotificareUserPreferenceOption option = Parcels.roundTrip(new NotificareUserPreferenceOption(new JSONObject("{\"label\":\"All\",\"userSegment\":\"seg-all\"}")), NotificareUserPreferenceOption.CREATOR);
        assertEquals("seg-all", option.getUserSegmentId());
        // With no selected field in the JSON, the option reads as unselected, and that survives
        // the Parcel.
        assertFalse(option.isSelected());
    }

    @Test
    public void segment() throws Exception {
        NotificareUserSegment segment = new NotificareUserSegment(new JSONObject("{\"_id\":\"seg-all\",\"name\":\"Everyone\"}"));
        // A missing description reads as an empty string, not null.
        assertEquals("", segment.getDescription());
        NotificareUserSegment copy = Parcels.roundTrip(segment, NotificareUserSegment.CREATOR);
        assertEquals(segment, copy);
        assertEquals("Everyone", copy.getName());
        assertEquals("seg-all", new NotificareUserSegment(segment.toJSONObject()).getId());
        // A segment without a name is refused.
        Parcels.assertInvalid("{\"_id\":\"seg-all\"}", NotificareUserSegment.class);
    }
}

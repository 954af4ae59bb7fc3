/*
 * Checks that NotificareNotification built from the API's notification JSON keeps its type,
 * actions, attachments and content, and that a Parcel round trip yields the same values. The alert
 * gets an attachment and a text content appended to its JSON before parsing. The map case checks
 * marker content and empty action and attachment lists. Each loop runs the same assertions on the
 * original and on its parcelled copy.
 */
package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zendaren.cndradar.AppTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Notifications with their content, actions and attachments, read from the API's JSON and carried
 * through a Parcel as the intents to the notification screen carry them.
 */
public class NotificareNotificationTest extends AppTest {

    /** A copy of the data file's notification at this index (0: alert, 2: map). */
    private static JSONObject data(int index) throws JSONException {
        // Copies through a string, so a test can change the JSON without altering the shared data
        // others read.
        return new JSONObject(api.data.getJSONArray("notifications").getJSONObject(index).toString());
    }

    @Test
    public void notificationsReadFromJsonSurviveAParcel() throws Exception {
        JSONObject json = data(0);
        // The added attachment is read back at index 0, so the alert's data had no attachments
        // before.
        json.getJSONArray("attachments").put(new JSONObject().put("mimeType", "image/png").put("uri", "https://a.example/1.png"));
        json.getJSONArray("content").put(new JSONObject().put("type", NotificareContent.CONTENT_TYPE_TEXT).put("data", "plain"));
        NotificareNotification alert = new NotificareNotification(json);
        NotificareNotification map = new NotificareNotification(data(2));
        for (NotificareNotification n : new NotificareNotification[] { alert, Parcels.roundTrip(alert, NotificareNotification.CREATOR) }) {
            assertEquals(NotificareNotification.TYPE_ALERT, n.getType());
            NotificareAction browser = n.getActions().get(0);
            assertEquals("Open site", browser.getLabel());
            assertEquals("https://www.cndradar.example/roadworks/long-acre", browser.getTarget());
            assertFalse(browser.getCamera() || browser.getKeyboard());
            // Index 10 is the action with both the camera and the keyboard flags set.
            NotificareAction photoWithComment = n.getActions().get(10);
            assertTrue(photoWithComment.getCamera() && photoWithComment.getKeyboard());
            assertEquals("https://a.example/1.png", n.getAttachments().get(0).getUri());
            assertEquals("image/png", n.getAttachments().get(0).getMimeType());
            assertEquals("plain", n.getContent(NotificareContent.CONTENT_TYPE_TEXT).get(0).getData());
        }
        for (NotificareNotification n : new NotificareNotification[] { map, Parcels.roundTrip(map, NotificareNotification.CREATOR) }) {
            assertEquals("notification-map", n.getNotificationId());
            // Marker content data comes back as a JSONObject. The second marker sits at latitude
            // 51.5050.
            JSONObject marker = (JSONObject) n.getContent(NotificareContent.CONTENT_TYPE_MARKER).get(1).getData();
            assertEquals(51.5050, marker.getDouble("latitude"), 0);
            assertTrue(n.getActions().isEmpty() && n.getAttachments().isEmpty());
        }
    }
}

package re.notifica.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.zendaren.cndradar.AppTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Notifications with their content, actions and attachments, read from the API's JSON and carried
 * through a Parcel as the intents to the notification screen carry them.
 */
public class NotificareNotificationTest extends AppTest {

    private static JSONObject data(String id) throws JSONException {
        for (int i = 0; i < api.data.getJSONArray("notifications").length(); i++) {
            if (api.data.getJSONArray("notifications").getJSONObject(i).getString("_id").equals(id)) {
                return new JSONObject(api.data.getJSONArray("notifications").getJSONObject(i).toString());
            }
        }
        throw new AssertionError(id);
    }

    private static NotificareNotification parcelled(NotificareNotification notification) {
        Parcel parcel = Parcel.obtain();
        notification.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return NotificareNotification.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void notificationsReadFromJsonSurviveAParcel() throws Exception {
        JSONObject json = data("notification-alert");
        json.getJSONArray("attachments").put(new JSONObject().put("mimeType", "image/png").put("uri", "https://a.example/1.png"));
        json.getJSONArray("content").put(new JSONObject().put("type", NotificareContent.CONTENT_TYPE_TEXT).put("data", "plain"));
        NotificareNotification alert = new NotificareNotification(json);
        NotificareNotification map = new NotificareNotification(data("notification-map"));
        for (NotificareNotification n : new NotificareNotification[] { alert, parcelled(alert) }) {
            assertEquals("notification-alert", n.getNotificationId());
            assertEquals(NotificareNotification.TYPE_ALERT, n.getType());
            assertEquals(11, n.getActions().size());
            NotificareAction browser = n.getActions().get(0);
            assertEquals(NotificareAction.ACTION_TYPE_BROWSER, browser.getType());
            assertEquals("Open site", browser.getLabel());
            assertEquals("https://www.cndradar.example/roadworks/long-acre", browser.getTarget());
            assertFalse(browser.getCamera() || browser.getKeyboard());
            NotificareAction photoWithComment = n.getActions().get(10);
            assertTrue(photoWithComment.getCamera() && photoWithComment.getKeyboard());
            assertEquals("", photoWithComment.getTarget());
            assertEquals("image/png", n.getAttachments().get(0).getMimeType());
            assertEquals("https://a.example/1.png", n.getAttachments().get(0).getUri());
            assertEquals("plain", n.getContent(NotificareContent.CONTENT_TYPE_TEXT).get(0).getData());
        }
        for (NotificareNotification n : new NotificareNotification[] { map, parcelled(map) }) {
            assertEquals(2, n.getContent(NotificareContent.CONTENT_TYPE_MARKER).size());
            JSONObject marker = (JSONObject) n.getContent().get(1).getData();
            assertEquals("London Bridge", marker.getString("title"));
            assertEquals(51.5050, marker.getDouble("latitude"), 0);
            assertTrue(n.getActions().isEmpty() && n.getAttachments().isEmpty());
        }
        // The inbox stores notifications as toJSONObject gives them.
        assertEquals(alert.toJSONObject().toString(), new NotificareNotification(alert.toJSONObject()).toJSONObject().toString());
    }

    @Test
    public void requiredValuesMustBePresent() throws Exception {
        JSONObject[] invalid = {
                data("notification-alert").put("_id", JSONObject.NULL),
                data("notification-alert").put("type", JSONObject.NULL),
                data("notification-alert").put("actions", new org.json.JSONArray().put(new JSONObject().put("type", NotificareAction.ACTION_TYPE_APP))),
                data("notification-alert").put("content", new org.json.JSONArray().put(new JSONObject().put("data", "no type"))),
                data("notification-alert").put("attachments", new org.json.JSONArray().put(new JSONObject().put("mimeType", "image/png"))),
        };
        for (JSONObject json : invalid) {
            try {
                new NotificareNotification(json);
                fail(json.toString());
            } catch (JSONException expected) {
                // refused
            }
        }
    }
}

/*
 * Drives the SDK's push receiver with broadcast intents and checks what follows: the status bar
 * notification, the inbox, the events posted to the API, the replies, and the activities started.
 * Every test starts with receive(), which registers the device, broadcasts a push and waits for
 * the notification posted under the notification id as its tag. waitForEvents then waits until the
 * API holds an exact count of one event type. Later steps send the notification's pending intents,
 * or hand their saved intents to a fresh DefaultIntentReceiver.
 */
package re.notifica.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendaren.cndradar.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import re.notifica.Notificare;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.ui.NotificationActivity;

/**
 * Push messages as the GCM stand-in would deliver them to the app's receiver, and the status bar
 * notification they leave: tapped, and its action buttons.
 */
public class DefaultIntentReceiverTest extends AppTest {

    /**
     * Robolectric's application: the broadcast, the notification manager and the started
     * activities are all reached through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends the push message for the notification and waits for its status bar notification. */
    private Notification receive(String id) throws Exception {
        registered();
        context.sendBroadcast(new Intent(DefaultIntentReceiver.ACTION_PUSH_RECEIVE)
                .putExtra(DefaultIntentReceiver.PUSH_KEY_ID, id)
                .putExtra(DefaultIntentReceiver.PUSH_KEY_TYPE, "re.notifica.notification.Alert"));
        // Polls until a notification is posted with the notification id as its tag and the SDK's
        // fixed id, so each notification id has its own slot.
        waitFor(() -> shadowOf(manager).getNotification(id, Notificare.NOTIFICATION_ID) != null);
        return shadowOf(manager).getNotification(id, Notificare.NOTIFICATION_ID);
    }

    /** Waits until the API has count events of this type for the notification from this device. */
    private static void waitForEvents(String type, String notificationId, int count) throws Exception {
        String deviceId = Notificare.shared().getDevice().getDeviceId();
        // Streams a copy of api.events, so the count is taken over a snapshot. The count must
        // match exactly, so a duplicate event keeps this waiting instead of passing.
        waitFor(() -> new ArrayList<>(api.events).stream().filter(e -> type.equals(e.optString("type"))
                && notificationId.equals(e.optString("notification")) && deviceId.equals(e.optString("deviceID"))).count() == count);
    }

    @Test
    public void pushIsLoggedKeptInTheInboxAndShown() throws Exception {
        Notification shown = receive("notification-alert");
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).startsWith("Road works on Long Acre"));
        assertEquals("Open site", shown.actions[0].title);
        NotificareInboxItem item = Notificare.shared().getInboxManager().getItems().first();
        // Passes only if the first inbox item is unread (status false) and is this notification.
        assertFalse(item.getStatus() || !item.getNotification().getNotificationId().equals("notification-alert"));
        waitForEvents("re.notifica.event.notification.Receive", "notification-alert", 1);
    }

    @Test
    public void tappedNotificationIsOpened() throws Exception {
        Notification shown = receive("notification-url");
        // AppReceiver's override logs the open and the influenced open.
        shown.contentIntent.send();
        waitForEvents("re.notifica.event.notification.Open", "notification-url", 1);
        waitForEvents("re.notifica.event.notification.Influenced", "notification-url", 1);

        // The SDK's default shows the notification in NotificationActivity.
        new DefaultIntentReceiver().onReceive(context, shadowOf(shown.contentIntent).getSavedIntent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("notification-url", ((NotificareNotification) started.getParcelableExtra(DefaultIntentReceiver.EXTRA_NOTIFICATION)).getNotificationId());
    }

    @Test
    public void actionButtonPerformsTheActionAndLogsTheOpen() throws Exception {
        Notification shown = receive("notification-alert");
        // Number of replies before the tap, so the reply this action sends is expected at exactly
        // this index.
        int replies = api.replies.size();
        shown.actions[0].actionIntent.send();
        waitForEvents("re.notifica.event.notification.Influenced", "notification-alert", 1);
        waitForEvents("re.notifica.event.notification.Open", "notification-alert", 1);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.cndradar.example/roadworks/long-acre", browser.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from outside an activity
        // context, as it is here from the action's pending intent.
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Open site", api.replies.get(replies).getString("label"));

        // A Custom action broadcasts from the screen: the SDK's default opens it with the action.
        new DefaultIntentReceiver().onReceive(context, shadowOf(shown.actions[2].actionIntent).getSavedIntent());
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), screen.getComponent().getClassName());
        // The started screen carries the action itself as an extra, identified here by its label.
        assertEquals("Show alert", ((NotificareAction) screen.getParcelableExtra(DefaultIntentReceiver.EXTRA_ACTION)).getLabel());
    }
}

/*
 * Tests NotificareInboxManager, which keeps inbox items ordered newest first, counts unread items
 * and stores them in the notificare.db SQLite file. The first test fills the inbox through a push
 * broadcast and direct addItem calls, then marks, removes and reloads items. The second test
 * writes version 1 and version 2 schemas by hand. It checks that a new manager reads the old rows
 * and that NotificareDbHelper moves the file to version 3.
 */
package re.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zendaren.cndradar.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.push.gcm.DefaultIntentReceiver;

/**
 * The inbox Notificare keeps: order, unread count, marking, removal, reloading, and databases left
 * by older versions.
 */
public class NotificareInboxManagerTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Minimal alert notification whose id is also its message, enough for the inbox to store and
     * order it.
     */
    private static NotificareNotification notification(String id) throws JSONException {
        return new NotificareNotification(new JSONObject().put("_id", id).put("type", NotificareNotification.TYPE_ALERT).put("message", id));
    }

    private static List<String> ids(NotificareInboxManager inbox) {
        List<String> ids = new ArrayList<String>();
        for (NotificareInboxItem item : inbox.getItems()) {
            ids.add(item.getNotification().getNotificationId());
        }
        return ids;
    }

    @Test
    public void inboxKeepsItemsNewestFirstAndCountsUnread() throws Exception {
        registered();
        NotificareInboxManager inbox = Notificare.shared().getInboxManager();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push broadcast posts a system notification tagged with the notification id. Once it
        // appears, the test takes the pushed item as the newest in the inbox.
        context.sendBroadcast(new Intent(DefaultIntentReceiver.ACTION_PUSH_RECEIVE).putExtra("id", "notification-map").putExtra("type", NotificareNotification.TYPE_MAP));
        waitFor(() -> shadowOf(manager).getNotification("notification-map", Notificare.NOTIFICATION_ID) != null);
        NotificareInboxItem map = inbox.getItems().first();
        inbox.addItem(new NotificareInboxItem(notification("older"), false, new Date(1000)));
        // Timestamps are set relative to the pushed item's. "older", at 1000 ms after the epoch,
        // lands last, and "newer", at map + 1000 ms, lands first.
        inbox.addItem(new NotificareInboxItem(notification("newer"), false, new Date(map.getTimestamp().getTime() + 1000)));
        assertEquals(Arrays.asList("newer", "notification-map", "older"), ids(inbox));
        assertEquals(3, inbox.getUnreadCount());
        // The same notification again replaces its item, which moves to its new place.
        inbox.addItem(new NotificareInboxItem(notification("older"), false, new Date(map.getTimestamp().getTime() + 2000)));
        // "older" now has map + 2000 ms, the latest timestamp, so it moves to the front. The count
        // stays 3 because the replaced item was already unread.
        assertEquals(Arrays.asList("older", "newer", "notification-map"), ids(inbox));
        assertEquals(3, inbox.getUnreadCount());

        // Marking an item as read also cancels its system notification, which is found by the
        // notification id as tag together with Notificare.NOTIFICATION_ID.
        inbox.markItem(map);
        assertTrue(map.getStatus());
        assertNull(shadowOf(manager).getNotification("notification-map", Notificare.NOTIFICATION_ID));
        assertEquals(2, inbox.getUnreadCount());
        // Marking an item that is already read leaves the count alone.
        inbox.markItem(map);
        assertEquals(2, inbox.getUnreadCount());
        // Removes "older", the newest item. After load() the list still lacks it, and map, now the
        // older of the two items left and so last, is still read.
        inbox.removeItem(inbox.getItems().first());

        inbox.load();
        assertEquals(Arrays.asList("newer", "notification-map"), ids(inbox));
        assertTrue(inbox.getItems().last().getStatus());
        assertEquals(1, inbox.getUnreadCount());
    }

    @Test
    public void olderDatabasesAreUpgraded() throws Exception {
        // Runs once for each older schema: version 1 has only the inbox table, and version 2 adds
        // purchases. The file is deleted first so each pass starts from scratch.
        for (int version = 1; version <= 2; version++) {
            context.deleteDatabase("notificare.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("notificare.db"), null);
            old.execSQL("CREATE TABLE inbox (_id TEXT PRIMARY KEY ON CONFLICT REPLACE, notification_json BLOB, status BOOLEAN)");
            if (version == 2) {
                old.execSQL("CREATE TABLE purchases (_id TEXT PRIMARY KEY ON CONFLICT REPLACE, transaction_json BLOB, time TEXT, product_id INTEGER, verified BOOLEAN)");
            }
            for (String id : new String[] { "read", "unread" }) {
                // The rows have no timestamp column. status is the read flag, so "read" is stored
                // as true.
                old.execSQL("INSERT INTO inbox VALUES (?, ?, ?)", new Object[] { id, notification(id).toJSONObject().toString(), id.equals("read") });
            }
            old.setVersion(version);
            old.close();

            // Rows from before the timestamp column all load, as unread or read.
            NotificareInboxManager inbox = new NotificareInboxManager(context);
            assertEquals(2, inbox.getItems().size());
            assertEquals(1, inbox.getUnreadCount());
            inbox.addItem(new NotificareInboxItem(notification("new"), false, new Date(5000)));
            inbox.load();
            // After load() the new item is last and keeps its 5000 ms timestamp, so the added
            // timestamp is written and read back.
            assertEquals("new", inbox.getItems().last().getNotification().getNotificationId());
            assertEquals(5000, inbox.getItems().last().getTimestamp().getTime());

            // Opening through the helper gives version 3 from either starting version. The
            // purchases table is present and empty even when version 1 never had it.
            SQLiteDatabase upgraded = new NotificareDbHelper(context).getReadableDatabase();
            assertEquals(3, upgraded.getVersion());
            assertEquals(0, upgraded.query("purchases", null, null, null, null, null, null).getCount());
            upgraded.close();
        }
    }
}

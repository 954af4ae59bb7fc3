/*
 * Keeps the inbox in two places at once: an in-memory sorted set with an unread counter, and the
 * inbox table of the SQLite database opened through NotificareDbHelper. The constructor fills the
 * set and the count from the table with load; addItem, markItem and removeItem then change the set
 * first and the table second, adjusting unreadCount only when the table write reports a row. An
 * item counts as read when its status is true.
 */
package re.notifica;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.util.Log;

import unnamed.InboxItemComparator;

public class NotificareInboxManager
{
  private static final String TAG = NotificareInboxManager.class.getSimpleName();
  private NotificareDbHelper dbHelper;
  private SortedSet<NotificareInboxItem> items;
  /**
   * Number of unread items in the set; load recomputes it, while the other methods adjust it by at
   * most one per call.
   */
  private int unreadCount = 0;
  
  public NotificareInboxManager(Context context)
  {
    this.dbHelper = new NotificareDbHelper(context);
    this.items = new TreeSet<>(new InboxItemComparator(this));
    load();
  }
  
  /**
   * Returns the new row id, or -1 on failure or when the notification cannot be turned into JSON;
   * the table's ON CONFLICT REPLACE makes a repeated notification id overwrite its row.
   */
  protected long insertItem(NotificareInboxItem item)
  {
    long result = -1L;
    SQLiteDatabase database = this.dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    try
    {
      values.put("_id", item.getNotification().getNotificationId());
      values.put(NotificareDbHelper.INBOX_NOTIFICATION_COLUMN_NAME, item.getNotification().toJSONObject().toString());
      values.put(NotificareDbHelper.INBOX_STATUS_COLUMN_NAME, item.getStatus());
      values.put(NotificareDbHelper.INBOX_TIMESTAMP_COLUMN_NAME, item.getTimestamp().getTime());
      result = database.insert(NotificareDbHelper.INBOX_TABLE_NAME, null, values);
      Log.v(TAG, "inserted inbox item " + item.getNotification().getNotificationId() + " with result " + result);
    }
    catch (JSONException e)
    {
      Log.e(TAG, e.getMessage(), e);
      return result;
    }
    finally
    {
      database.close();
    }
    return result;
  }
  
  /**
   * Returns how many rows matched the notification id, which is 0 when none was stored.
   */
  protected int deleteItem(NotificareInboxItem item)
  {
    SQLiteDatabase database = this.dbHelper.getWritableDatabase();
    int deletedRows = database.delete(NotificareDbHelper.INBOX_TABLE_NAME, NotificareDbHelper.DELETE_WHERE_CLAUSE, new String[] { item.getNotification().getNotificationId() });
    Log.v(TAG, "deleted inbox item " + item.getNotification().getNotificationId() + " with result " + deletedRows);
    database.close();
    return deletedRows;
  }
  
  public void addItem(NotificareInboxItem item)
  {
    if (item != null)
    {
      Log.d(TAG, "adding item to inbox");
      // Removing first lets the replaced item take its new place in the sorted set; the set is
      // sorted by time, so the old item is looked up by equality.
      boolean replacedUnread = false;
      // The loop keeps going after a match, so every equal entry is removed.
      for (Iterator<NotificareInboxItem> i = this.items.iterator(); i.hasNext();)
      {
        NotificareInboxItem old = i.next();
        if (old.equals(item))
        {
          Log.d(TAG, "item was already there, replacing");
          replacedUnread = !old.getStatus();
          i.remove();
        }
      }
      this.items.add(item);
      // A stored insert takes a replaced unread item off the count and adds one if it is unread.
      if (insertItem(item) != -1L) {
        // E.g. an unread item replacing an unread one gives 1 - 1 = 0; a read item replacing an
        // unread one gives 0 - 1 = -1.
        this.unreadCount += (item.getStatus() ? 0 : 1) - (replacedUnread ? 1 : 0);
      }
    }
  }
  
  /**
   * Returns the manager's own set, so changes made by a caller alter the inbox in memory but not
   * in the table.
   */
  public SortedSet<NotificareInboxItem> getItems()
  {
    return this.items;
  }
  
  public int getUnreadCount()
  {
    return this.unreadCount;
  }
  
  /**
   * Rebuilds the set and the count from every row of the table.
   */
  public void load()
  {
    Log.d(TAG, "reloading inbox items from DB");
    this.items.clear();
    SQLiteDatabase database = this.dbHelper.getReadableDatabase();
    Cursor cursor = database.query(NotificareDbHelper.INBOX_TABLE_NAME, null, null, null, null, null, null);
    try
    {
      int unread = 0;
      try
      {
        while (cursor.moveToNext())
        {
          // A parse error here ends the loop, leaving the rows read so far in the set and
          // unreadCount at its previous value.
          NotificareNotification notification = new NotificareNotification(new JSONObject(cursor.getString(cursor.getColumnIndex(NotificareDbHelper.INBOX_NOTIFICATION_COLUMN_NAME))));
          boolean status = cursor.getInt(cursor.getColumnIndex(NotificareDbHelper.INBOX_STATUS_COLUMN_NAME)) != 0;
          long timestamp = cursor.getLong(cursor.getColumnIndex(NotificareDbHelper.INBOX_TIMESTAMP_COLUMN_NAME));
          Log.v(TAG, "loaded inbox item for notification " + notification.getNotificationId() + " with status " + status);
          if (!status) {
            unread += 1;
          }
          // A stored timestamp of 0 is treated as no timestamp, and the item is built without a
          // date.
          if (timestamp != 0L)
          {
            this.items.add(new NotificareInboxItem(notification, status, new Date(timestamp)));
          }
          else
          {
            this.items.add(new NotificareInboxItem(notification, status));
          }
        }
        this.unreadCount = unread;
      }
      catch (JSONException e)
      {
        Log.e(TAG, e.getMessage(), e);
        return;
      }
    }
    finally
    {
      cursor.close();
      database.close();
    }
  }
  
  public void markItem(NotificareInboxItem item)
  {
    if (item != null)
    {
      Log.d(TAG, "marking item in inbox");
      // The old status is read before it is overwritten, so an item that was already read never
      // lowers the count.
      boolean wasUnread = !item.getStatus();
      item.setStatus(true);
      // The status changes in memory and cancelNotification is called even if the table update
      // then matches no row.
      Notificare.shared().cancelNotification(item.getNotification().getNotificationId());
      // The count only drops for an unread item whose row was updated.
      if (updateItemStatus(item) > 0 && wasUnread) {
        this.unreadCount -= 1;
      }
    }
  }
  
  public void removeItem(NotificareInboxItem item)
  {
    if (item != null)
    {
      Log.d(TAG, "removing item from inbox");
      // TreeSet.remove locates the entry through the comparator, not through equals as the scan in
      // addItem does.
      this.items.remove(item);
      // The count only drops for an unread item whose row was deleted.
      if (deleteItem(item) > 0 && !item.getStatus()) {
        this.unreadCount -= 1;
      }
    }
  }
  
  /**
   * Only ever sets status to true, for the row whose _id is the notification id; returns the
   * number of rows changed.
   */
  protected int updateItemStatus(NotificareInboxItem item)
  {
    SQLiteDatabase database = this.dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(NotificareDbHelper.INBOX_STATUS_COLUMN_NAME, true);
    int updatedRows = database.update(NotificareDbHelper.INBOX_TABLE_NAME, values, NotificareDbHelper.UPDATE_WHERE_CLAUSE, new String[] { item.getNotification().getNotificationId() });
    Log.v(TAG, "updated inbox item " + item.getNotification().getNotificationId() + " with result " + updatedRows);
    database.close();
    return updatedRows;
  }
}

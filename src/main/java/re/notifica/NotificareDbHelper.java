/*
 * Opens and versions the SQLite database, named notificare.db by default, that holds the inbox and
 * purchases tables, and exposes the table and column names plus the "_id=?" where-clause for other
 * classes to use. SQLiteOpenHelper calls onCreate for a new file, which builds the current schema
 * directly, and onUpgrade for an older one, which steps through migrateToVersion one version at a
 * time. Each migration step must bring the schema of the version before it to its own version.
 */
package re.notifica;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import re.notifica.util.Log;

public class NotificareDbHelper
  extends SQLiteOpenHelper
{
  private static final String ADD_INBOX_TIMESTAMP_SQL = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "inbox", "timestamp");
  /**
   * ON CONFLICT REPLACE makes an insert with an existing _id replace that row rather than fail.
   */
  private static final String CREATE_INBOX_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY ON CONFLICT REPLACE, %s BLOB, %s BOOLEAN, %s INTEGER)", "inbox", "_id", "notification_json", "status", "timestamp");
  private static final String CREATE_PURCHASES_TABLE_SQL = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY ON CONFLICT REPLACE, %s BLOB, %s TEXT, %s INTEGER, %s BOOLEAN)", "purchases", "_id", "transaction_json", "time", "product_id", "verified");
  public static final String DELETE_WHERE_CLAUSE = String.format("%s=?", "_id");
  public static final String INBOX_NOTIFICATION_COLUMN_NAME = "notification_json";
  public static final String INBOX_STATUS_COLUMN_NAME = "status";
  public static final String INBOX_TABLE_NAME = "inbox";
  public static final String INBOX_TIMESTAMP_COLUMN_NAME = "timestamp";
  public static final String PURCHASES_PRODUCT_ID_COLUMN_NAME = "product_id";
  public static final String PURCHASES_TABLE_NAME = "purchases";
  public static final String PURCHASES_TIME_COLUMN_NAME = "time";
  public static final String PURCHASES_TRANSACTION_COLUMN_NAME = "transaction_json";
  public static final String PURCHASES_VERIFIED_COLUMN_NAME = "verified";
  private static final String TAG = NotificareDbHelper.class.getSimpleName();
  public static final String UPDATE_WHERE_CLAUSE = String.format("%s=?", "_id");
  
  public NotificareDbHelper(Context context)
  {
    // Schema version 3; raising it needs a matching case in migrateToVersion.
    super(context, "notificare.db", null, 3);
  }
  
  public NotificareDbHelper(Context context, String name)
  {
    super(context, name, null, 3);
  }
  
  private void upgradeToVersion2(SQLiteDatabase database)
  {
    database.execSQL(CREATE_PURCHASES_TABLE_SQL);
  }
  
  private void upgradeToVersion3(SQLiteDatabase database)
  {
    database.execSQL(ADD_INBOX_TIMESTAMP_SQL);
  }
  
  void migrateToVersion(SQLiteDatabase database, int version)
  {
    switch (version)
    {
    case 2:
      upgradeToVersion2(database);
      break;
    case 3:
      upgradeToVersion3(database);
      break;
    default:
      break;
    }
  }
  
  public void onCreate(SQLiteDatabase database)
  {
    database.execSQL(CREATE_INBOX_TABLE_SQL);
    database.execSQL(CREATE_PURCHASES_TABLE_SQL);
  }
  
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
    // Runs each step after the old version up to the new one, e.g. old 1, new 3 runs step 2
    // (purchases table) and then step 3 (inbox timestamp column).
    for (int version = oldVersion + 1; version <= newVersion; version++)
    {
      migrateToVersion(database, version);
    }
  }
}

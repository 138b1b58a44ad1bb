/*
 * Stores door activity entries in the ACTIVITY_LOG table of ActivityLog.db and returns rows as
 * JSONObject values. getInstance creates one shared helper, which opens a writable database at
 * once, so table creation or upgrade happens on that first call. Every later method reuses the
 * same open handle. Rows are added with insertLog, read one at a time with findByUserId or
 * selectLog, removed by idx or userId, and counted with getCount.
 */
package com.quavolio.evsato.service.activitylog.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavolio.evsato.doorwidget.SmartEvsaToAction;

import java.util.Locale;

import org.json.JSONObject;

public class ActivityLogDb extends SQLiteOpenHelper {
   /**
    * The only instance. The Context from the first getInstance call is the one kept, and later
    * contexts are ignored.
    */
   private static ActivityLogDb sInstance;
   private Context context;
   private SQLiteDatabase database;

   private ActivityLogDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
      this.context = context;
      // Opening here runs onCreate or onUpgrade before any query, so the other methods can use
      // database without checking it.
      this.database = this.getWritableDatabase();
   }

   public static ActivityLogDb getInstance(Context context) {
      if(sInstance == null) {
         // Version 2. Raising it makes onUpgrade drop and recreate the table, which discards all
         // stored rows.
         sInstance = new ActivityLogDb(context, "ActivityLog.db", (SQLiteDatabase.CursorFactory)null, 2);
      }

      return sInstance;
   }

   public void deleteLog(int id) {
      String query = String.format(Locale.US, "DELETE FROM ACTIVITY_LOG WHERE idx = %d", id);
      this.database.execSQL(query);
   }

   public void deleteByUserId(long userId) {
      String query = String.format(Locale.US, "DELETE FROM ACTIVITY_LOG WHERE userId = %d", userId);
      this.database.execSQL(query);
   }

   /**
    * Returns the first row with this userId as JSON, or null when none matches. A failing put is
    * printed and leaves a partly filled object. Both readers put the btMac column under the key
    * "mtMac".
    */
   public JSONObject findByUserId(long userId) {
      JSONObject activity = null;
      SQLiteDatabase db = database;
      String query = String.format(Locale.US, "SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG WHERE userId = %d LIMIT 1", userId);
      Cursor cursor = db.rawQuery(query, null);
      if(cursor.moveToNext()) {
         try {
            activity = new JSONObject();
            activity.put("idx", cursor.getInt(0));
            activity.put("userId", cursor.getString(1));
            activity.put("userName", cursor.getString(2));
            activity.put("actTime", cursor.getString(3));
            activity.put("action", cursor.getInt(4));
            activity.put("doorId", cursor.getInt(5));
            activity.put("doorName", cursor.getString(6));
            activity.put("mtMac", cursor.getString(7));
            activity.put("language", cursor.getString(8));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      cursor.close();
      return activity;
   }

   public JSONObject selectLog() {
      JSONObject activity = null;
      // There is no ORDER BY, so the row returned is whichever SQLite yields first. An empty table
      // gives null.
      String query = String.format(Locale.US, "SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG  LIMIT 1");
      Cursor cursor = this.database.rawQuery(query, (String[])null);
      if(cursor.getCount() != 0 && cursor.moveToNext()) {
         try {
            activity = new JSONObject();
            activity.put("idx", cursor.getInt(0));
            activity.put("userId", cursor.getString(1));
            activity.put("userName", cursor.getString(2));
            activity.put("actTime", cursor.getString(3));
            activity.put("action", cursor.getInt(4));
            activity.put("doorId", cursor.getInt(5));
            activity.put("doorName", cursor.getString(6));
            activity.put("mtMac", cursor.getString(7));
            activity.put("language", cursor.getString(8));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      cursor.close();
      return activity;
   }

   /**
    * userName and doorName must be non-null because replace is called on them. A null actTime,
    * btMac or language becomes SQL NULL. Single quotes are doubled, so O'Neil is written as
    * 'O''Neil'.
    */
   public void insertLog(long userId, String userName, String actTime, int action, long doorId, String doorName, String btMac, String language) {
      String escapedUserName = userName.replace("'", "''");
      String escapedDoorName = doorName.replace("'", "''");
      String escapedActTime = actTime == null ? "null" : "'" + actTime.replace("'", "''") + "'";
      String escapedBtMac = btMac == null ? "null" : "'" + btMac.replace("'", "''") + "'";
      String escapedLanguage = language == null ? "null" : "'" + language.replace("'", "''") + "'";
      // The leading null lets the autoincrement key assign idx. The nine values must stay in the
      // table's column order.
      String query = String.format(Locale.US, "INSERT INTO ACTIVITY_LOG VALUES(null,%d,'%s',%s,%d, %d,'%s',%s,%s)", userId, escapedUserName, escapedActTime, action, doorId, escapedDoorName, escapedBtMac, escapedLanguage);

      try {
         this.database.execSQL(query);
      } catch (SQLException e) {
         StringBuilder message = new StringBuilder();
         message.append("Insert Fail ");
         message.append(query);
         SmartEvsaToAction.sendDebugMessage(this.context, userId, message.toString());
      }

   }

   public int getCount() {
      // Counts by fetching every row and taking the cursor's size.
      Cursor cursor = this.database.rawQuery("SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG", (String[])null);
      int count = cursor.getCount();
      cursor.close();
      return count;
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      database.execSQL("create table ACTIVITY_LOG (idx INTEGER primary key autoincrement, userId INTEGER, userName INTEGER, actTime TEXT, action INTEGER, doorId INTEGER, doorName TEXT, btMac TEXT, language TEXT )");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      database.execSQL("Drop table if exists ACTIVITY_LOG");
      this.onCreate(database);
   }
}

/*
 * Stores door activity records in a local SQLite table ACTIVITY_LOG and hands them back one at a
 * time as JSON. getInstance creates a single helper lazily, and its constructor opens the writable
 * database, so every method reuses the same handle. Callers add records with insert, read one with
 * either select and remove rows with delete, by idx or by userId. Raising the version passed to
 * the constructor makes onUpgrade drop and recreate the table, which discards all stored rows.
 */
package com.quavolio.unicor.service.sendlog.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavolio.unicor.dooraction.SmartEvsaToAction;

import java.util.Locale;

import org.json.JSONObject;

public class ActivityLogDBHelper extends SQLiteOpenHelper {

    /**
     * Set on the first getInstance call and never replaced, so any context passed to later calls
     * is ignored.
     */
    private static ActivityLogDBHelper instance = null;

    /**
     * Used only to report insert failures through SmartEvsaToAction.putDebugMessage.
     */
    private Context context = null;

    private SQLiteDatabase database;

    private ActivityLogDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        database = getWritableDatabase();
    }

    public static ActivityLogDBHelper getInstance(Context context){
        if(instance == null){
            instance = new ActivityLogDBHelper(context, "ActivityLog.db", null, 2);
        }
        return instance;
    }

    /**
     * Java overload resolution picks this method for an int argument and delete(long) for a long,
     * so an int userId passed here is matched against idx instead.
     */
    public void delete(int idx) {
        String sql = String.format(Locale.getDefault(), "DELETE FROM ACTIVITY_LOG WHERE idx = %d", idx);
        database.execSQL(sql);
    }

    /**
     * Counts by loading every row into a cursor rather than with count(*); an empty table gives 0.
     */
    public int getCount() {
        String sql = "SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG";
        Cursor cursor = database.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public void insert(long userId, String userName, String actTime, int action, long doorId, String doorName, String btMac, String language) {
        String sql = null;
        // values are bound as arguments, so quotes in them need no escaping
        sql = "INSERT INTO ACTIVITY_LOG VALUES(null,?,?,?,?,?,?,?,?)";
        try {
            database.execSQL(sql, new Object[]{userId, userName, actTime, action, doorId, doorName, btMac, language});
        } catch (SQLException e) {
            // A failed insert is reported with the user id and the SQL text with its placeholders,
            // not the bound values, and the record is not stored.
            SmartEvsaToAction.putDebugMessage(context, userId,"Insert Fail "+sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are positional: insert supplies null for idx so SQLite assigns it, then the
        // eight values in this order.
        db.execSQL("create table ACTIVITY_LOG (idx INTEGER primary key autoincrement, userId INTEGER, userName INTEGER, actTime TEXT, action INTEGER, doorId INTEGER, doorName TEXT, btMac TEXT, language TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Drop table if exists ACTIVITY_LOG");
        onCreate(db);
    }

    /**
     * Returns one row for the user as JSON, or null when the user has none; with no ORDER BY, the
     * query does not fix which of several rows comes back.
     */
    public JSONObject select(long userId){
        String sql = String.format(Locale.getDefault(), "SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG WHERE userId = %d LIMIT 1", userId);
        Cursor cursor = database.rawQuery(sql, null);
        JSONObject data = null;
        // LIMIT 1 means this body runs at most once; if a put throws, the partly filled object is
        // still returned.
        while(cursor.moveToNext()){
            try {
                data = new JSONObject();
                data.put("idx", cursor.getInt(0));
                // userId is read as text, so the JSON holds it as a string while idx, action and
                // doorId are numbers.
                data.put("userId", cursor.getString(1));
                data.put("userName", cursor.getString(2));
                data.put("actTime", cursor.getString(3));
                data.put("action", cursor.getInt(4));
                data.put("doorId", cursor.getInt(5));
                data.put("doorName", cursor.getString(6));
                data.put("mtMac", cursor.getString(7));
                data.put("language", cursor.getString(8));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return data;
    }

    public void delete(long userId) {
        String sql = String.format(Locale.getDefault(), "DELETE FROM ACTIVITY_LOG WHERE userId = %d", userId);
        database.execSQL(sql);
    }

    /**
     * Works like select(long) without the user filter: any one row, or null for an empty table.
     */
    public JSONObject select(){

        String sql = String.format(Locale.getDefault(), "SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG  LIMIT 1");

        Cursor cursor = database.rawQuery(sql, null);
        JSONObject data = null;
        // An empty result skips the loop, leaving data null.
        if(cursor.getCount()!=0) {
            while(cursor.moveToNext()){
                try {
                    data = new JSONObject();
                    data.put("idx", cursor.getInt(0));
                    data.put("userId", cursor.getString(1));
                    data.put("userName", cursor.getString(2));
                    data.put("actTime", cursor.getString(3));
                    data.put("action", cursor.getInt(4));
                    data.put("doorId", cursor.getInt(5));
                    data.put("doorName", cursor.getString(6));
                    data.put("mtMac", cursor.getString(7));
                    data.put("language", cursor.getString(8));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        return data;
    }

}

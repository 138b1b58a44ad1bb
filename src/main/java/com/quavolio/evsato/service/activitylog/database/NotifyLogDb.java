/*
 * Keeps a log of received notifications in the NOTIFY_DATA_LOG table of NotifyLog.db through one
 * shared helper that opens a writable database on the first getInstance call. insert cleans a
 * message and stores it. getAll returns every row as NotifyLogEntry objects, newest msgTime first.
 * insert does not cap the table; only trimOldest does, by deleting the row with the smallest idx
 * once the count reaches maxRows.
 */
package com.quavolio.evsato.service.activitylog.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotifyLogDb extends SQLiteOpenHelper {
    private static NotifyLogDb sInstance;
    private SQLiteDatabase database;
    /**
     * The cap used by trimOldest. A count of 100 or more triggers one deletion.
     */
    private final int maxRows = 100;

    private NotifyLogDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.database = this.getWritableDatabase();
    }

    public static NotifyLogDb getInstance(Context context) {
        if(sInstance == null) {
            // Version 5. An upgrade drops the table and recreates it empty.
            sInstance = new NotifyLogDb(context, "NotifyLog.db", (SQLiteDatabase.CursorFactory)null, 5);
        }

        return sInstance;
    }

    private int queryMinId() {
        Cursor cursor = this.database.rawQuery("SELECT MIN(idx) FROM NOTIFY_DATA_LOG", (String[])null);
        int minId = 0;
        if(cursor.getCount() != 0 && cursor.moveToNext()) {
            minId = cursor.getInt(0);
        }

        cursor.close();
        return minId;
    }

    public void deleteAll() {
        this.database.execSQL("DELETE FROM NOTIFY_DATA_LOG");
    }

    /**
     * deleteById and deleteRow issue the same statement. An idx with no matching row changes
     * nothing.
     */
    public void deleteById(int id) {
        String query = String.format(Locale.US, "DELETE FROM NOTIFY_DATA_LOG WHERE idx=%d", id);
        this.database.execSQL(query);
    }

    public void deleteRow(int id) {
        String query = String.format(Locale.US, "DELETE FROM NOTIFY_DATA_LOG WHERE idx = %d", id);
        this.database.execSQL(query);
    }

    public List<NotifyLogEntry> getAll() {
        // The column indexes read below follow the create-table order: idx, userId, msgType,
        // msgTime, msgTitle, msgString.
        Cursor cursor = this.database.rawQuery("SELECT * FROM NOTIFY_DATA_LOG ORDER BY msgTime DESC", (String[])null);
        List<NotifyLogEntry> entries = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()) {
            NotifyLogEntry entry = new NotifyLogEntry();
            entry.setId(cursor.getInt(0));
            entry.setUserId(cursor.getLong(1));
            entry.setMsgType(cursor.getInt(2));
            entry.setMsgTime(cursor.getLong(3));
            entry.setMsgTitle(cursor.getString(4));
            entry.setMsgString(cursor.getString(5));
            entries.add(entry);
        }

        cursor.close();
        return entries;
    }

    public int getCount() {
        Cursor cursor = this.database.rawQuery("SELECT count(*) FROM NOTIFY_DATA_LOG ", (String[])null);
        if(cursor.isClosed()) {
            return 0;
        } else {
            int count = 0;
            if(cursor.getCount() != 0 && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

            cursor.close();
            return count;
        }
    }

    public void insert(long userId, int msgType, long msgTime, String msgTitle, String msgString) {
        String escapedTitle = msgTitle == null ? null : msgTitle.replace("'", "''");
        // msgString must be non-null. After quote doubling, only the text past the first ']' is
        // kept, so "[Door] opened" becomes " opened". Text without ']' is kept whole, because
        // indexOf returns -1 and substring(0) copies everything.
        msgString = msgString.replace("\'", "\'\'");
        // keep only the text after the first ']'
        msgString = msgString.substring(msgString.indexOf(']') + 1);
        String query = String.format(Locale.US, "INSERT INTO NOTIFY_DATA_LOG VALUES(null,%d, %d, %d,\'%s\',\'%s\')", userId, msgType, msgTime, escapedTitle, msgString);
        this.database.execSQL(query);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table NOTIFY_DATA_LOG (idx integer primary key autoincrement, userId BIGINT, msgType integer,msgTime integer,msgTitle text,msgString text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("Drop table if exists NOTIFY_DATA_LOG");
        this.onCreate(database);
    }

    public void trimOldest() {
        // Deletes at most one row per call, so a table above 100 rows shrinks by only one each
        // time. AUTOINCREMENT keeps idx rising, so the minimum idx is the earliest inserted row
        // still present.
        if(this.getCount() >= this.maxRows) {
            this.deleteById(this.queryMinId());
        }
    }
}

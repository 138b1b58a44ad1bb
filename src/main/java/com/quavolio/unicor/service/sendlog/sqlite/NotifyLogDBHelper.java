/*
 * Keeps a local log of received notifications in NOTIFY_DATA_LOG and reads it back newest first as
 * NotifyLogData objects. getInstance creates one helper lazily, and its constructor opens the
 * writable database for all later calls. The table is bounded only when a caller invokes
 * deleteLimit, which removes the oldest inserted row once the count reaches maxRows. A version
 * change in getInstance makes onUpgrade drop and recreate the table, losing its rows.
 */
package com.quavolio.unicor.service.sendlog.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotifyLogDBHelper extends SQLiteOpenHelper {
    private static NotifyLogDBHelper instance = null;

    /**
     * With 100 rows, deleteLimit removes the smallest idx and leaves 99, so calling it before each
     * insert holds the table at 100 once it has filled.
     */
    private final int maxRows = 100;
    private SQLiteDatabase database;

    private NotifyLogDBHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);


        database = getWritableDatabase();

    }

    /**
     * idx is autoincrement, so the smallest value belongs to the oldest surviving insert.
     */
    private int getMinIdx()
    {
        int idx = 0;
        String sql = "SELECT MIN(idx) FROM NOTIFY_DATA_LOG";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToNext())
            {
                idx = cursor.getInt(0);
            }
        }

        cursor.close();

        return idx;
    }

    public static NotifyLogDBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotifyLogDBHelper(context,"NotifyLog.db", null, 5);
        }
        return instance;
    }


    public void delete(int idx){
        String sql = String.format(Locale.getDefault(), "DELETE FROM NOTIFY_DATA_LOG WHERE idx=%d", idx);
        database.execSQL(sql);
    }

    public void deleteAll()
    {
        String sql = "DELETE FROM NOTIFY_DATA_LOG";
        database.execSQL(sql);
    }

    /**
     * Removes at most one row per call, so a table already over the limit shrinks by only one each
     * time.
     */
    public void deleteLimit()
    {
        if(this.getCount() < maxRows){
            return;
        }
        int idx = this.getMinIdx();

        delete(idx);
    }

    /**
     * Issues the same statement as delete(int).
     */
    public void deletePrevMsgTimeIdx(int idx) {
        String sql = String.format(Locale.getDefault(), "DELETE FROM NOTIFY_DATA_LOG WHERE idx = %d", idx);
        database.execSQL(sql);
    }

    public int getCount(){
        int count = 0;

        String sql = "SELECT count(*) FROM NOTIFY_DATA_LOG ";

        Cursor cursor;

        cursor = database.rawQuery(sql, null);
        // A closed cursor is treated as an empty table.
        if (cursor.isClosed()) {
            return 0;
        }
        if (cursor.getCount() != 0)
        {
            if (cursor.moveToNext())
            {
                count = cursor.getInt(0);
            }
        }
        cursor.close();

        return count;
    }

    public void insert(
            long userId,
            int msgType,
            long msgTime,
            String msgTitle,
            String msgString)
    {
        // Drops everything up to and including the first ']': "[Door] Opened" becomes " Opened".
        // With no ']', indexOf gives -1 and the whole string is kept. A null msgString throws
        // here.
        msgString = msgString.substring(msgString.indexOf(']')+1);

        // values are bound as arguments, so quotes in them need no escaping
        String sql = "INSERT INTO NOTIFY_DATA_LOG VALUES(null,?, ?, ?,?,?)";

        database.execSQL(sql, new Object[]{
                userId,
                msgType,
                msgTime,
                msgTitle,
                msgString});
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "create table NOTIFY_DATA_LOG (idx integer primary key autoincrement, " +
                "userId BIGINT, msgType integer,msgTime integer,msgTitle text,msgString text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String sql = "Drop table if exists NOTIFY_DATA_LOG";
        db.execSQL(sql);
        onCreate(db);
    }

    public List<NotifyLogData> select(){
        // The loop below reads columns by position, so they must follow the order declared in
        // onCreate.
        String sql = "SELECT * FROM NOTIFY_DATA_LOG ORDER BY msgTime DESC";

        Cursor cursor = database.rawQuery(sql, null);
        // The list is sized to the row count; an empty table gives an empty list, not null.
        List<NotifyLogData> data = new ArrayList<NotifyLogData>(cursor.getCount());

        while(cursor.moveToNext()){
            NotifyLogData rd = new NotifyLogData();
            rd.setIdx(cursor.getInt(0));
            rd.setUserId(cursor.getLong(1));
            rd.setMsgType(cursor.getInt(2));
            rd.setMsgTime(cursor.getLong(3));
            rd.setMsgTitle(cursor.getString(4));
            rd.setMsgString(cursor.getString(5));

            data.add(rd);
        }
        cursor.close();

        return data;
    }

}

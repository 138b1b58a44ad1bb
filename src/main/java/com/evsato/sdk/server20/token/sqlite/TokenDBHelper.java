/*
 * Keeps authentication token fields as key/value text rows in a single SQLite table and exposes
 * typed getters and setters over them. getInstance creates one shared helper, and its constructor
 * opens a writable database, which runs onCreate on first use to build the table and seed eight
 * keys with empty text. Setters only update existing rows and getters turn missing or null values
 * into empty text, which the numeric getters then read as 0. destroy and onUpgrade drop and
 * rebuild the table, resetting every key to empty.
 */
package com.evsato.sdk.server20.token.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class TokenDBHelper extends SQLiteOpenHelper {
    /**
     * Opened once in the constructor and reused by every read and write.
     */
    private SQLiteDatabase sqliteDb;
    /**
     * Cached by getInstance, so the Context passed on the first call is the one the helper keeps.
     */
    private static TokenDBHelper instance;

    /**
     * Never returns null: no matching row or a null column both give "", so an unseeded key reads
     * as empty text.
     */
    private String getValue(String keyName) {
        String value = null;
        String query = String.format(Locale.getDefault(), "SELECT value FROM TOKEN_DATA WHERE KeyName = \'%s\'", keyName);
        Cursor cursor = sqliteDb.rawQuery(query, null);
        if (cursor.getCount() != 0 && cursor.moveToNext()) {
            value = cursor.getString(0);
        } else {
            value = "";
        }
        cursor.close();
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * An UPDATE changes only a row that already exists, so a key not seeded by onCreate is
     * silently not stored. String.valueOf turns a null value into the text "null", which getValue
     * later returns as is.
     */
    private void updateValue(String keyName, String value) {
        // values are bound as arguments so quotes in tokens cannot break the statement
        String query = "UPDATE TOKEN_DATA SET value = ? WHERE KeyName = ?";
        sqliteDb.execSQL(query, new Object[]{String.valueOf(value), keyName});
    }

    private TokenDBHelper(Context context,
                          String databaseName,
                          SQLiteDatabase.CursorFactory factory,
                          int version)
    {
        super(context, databaseName, factory, version);
        // Opening here makes onCreate or onUpgrade run before any getter or setter can touch the
        // table.
        sqliteDb = getWritableDatabase();
    }

    public static TokenDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TokenDBHelper(context, "TokenData.db", null, 1);
        }
        return instance;
    }

    /**
     * Any exception is ignored, so the caller gets no signal when the reset fails.
     */
    public void destroy() {
        try {
            sqliteDb.execSQL("Drop table if exists TOKEN_DATA");
            onCreate(sqliteDb);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // KeyName is the primary key, so each key has one row. The column is declared VALUE but
        // queried as value, which works because SQLite column names are case-insensitive.
        db.execSQL("create table TOKEN_DATA ("
                + "KeyName TEXT primary key , "
                + "VALUE TEXT "
                + ")");
        // Seeding every key with empty text is what gives updateValue a row to update.
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "authType", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "tokenType", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "userToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "accessToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "refreshToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "expiresIn", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')",
                "expirationTimeToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')",
                "googleAuthServerClientId", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any stored tokens are lost on a version change.
        db.execSQL("Drop table if exists TOKEN_DATA");
        onCreate(db);
    }

    public String getUserToken() {
        return getValue("userToken");
    }

    public void setUserToken(String userToken) {
        updateValue("userToken", userToken);
    }

    public String getAccessToken() {
        return getValue("accessToken");
    }

    public void setAccessToken(String accessToken) {
        updateValue("accessToken", accessToken);
    }

    public String getRefreshToken() {
        return getValue("refreshToken");
    }

    public void setRefreshToken(String refreshToken) {
        updateValue("refreshToken", refreshToken);
    }

    public String getTokenType() {
        return getValue("tokenType");
    }

    public void setTokenType(String tokenType) {
        updateValue("tokenType", tokenType);
    }

    public int getExpiresIn() {
        String value = getValue("expiresIn");
        // "" maps to 0 and other text is parsed, so "3600" gives 3600, while non-numeric text
        // makes Integer.valueOf throw NumberFormatException.
        return value.equals("") ? 0 : Integer.valueOf(value);
    }

    public void setExpiresIn(int expiresIn) {
        updateValue("expiresIn", String.valueOf(expiresIn));
    }

    public int getAuthType() {
        String value  = getValue("authType");
        return value.equals("") ? 0 : Integer.valueOf(value);
    }

    public void setAuthType(int authType) {
        updateValue("authType", String.valueOf(authType));
    }

    public long getExpirationTimeToken() {
        String value = getValue("expirationTimeToken");
        // Parsed as a long, so values beyond the int range survive a round trip through
        // setExpirationTimeToken.
        return value.equals("") ? 0 : Long.valueOf(value);
    }

    public void setExpirationTimeToken(long expirationTimeToken) {
        updateValue("expirationTimeToken", String.valueOf(expirationTimeToken));
    }

    public String getGoogleAuthServerClientId() {
        return getValue("googleAuthServerClientId");
    }

    public void setGoogleAuthServerClientId(String googleAuthServerClientId) {
        updateValue("googleAuthServerClientId", String.valueOf(googleAuthServerClientId));
    }
}

/*
 * Stores the SDK's token and session values as text rows in a one-table SQLite key-value store,
 * with one row per fixed key. getInstance builds one shared helper, which opens the writable
 * database at once. On first use SQLiteOpenHelper then runs onCreate and seeds every key with an
 * empty value. Setters write through updateValue and getters read through queryValue. Getters turn
 * missing or NULL values into "" and, for numeric keys, into 0.
 */
package com.evsato.sdk.server20.token.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class TokenDatabase extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and reused after that, so the Context passed to later
     * calls is ignored.
     */
    private static TokenDatabase instance;

    private SQLiteDatabase database;

    private TokenDatabase(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
        database = this.getWritableDatabase();
    }

    public static TokenDatabase getInstance(Context context) {

        if(instance == null) {
            // This is version 1. Raising this number makes onUpgrade drop and re-seed the table,
            // which wipes every stored value.
            instance = new TokenDatabase(context, "TokenData.db", null, 1);
        }
        return instance;
    }

    /**
     * Only rewrites a row that onCreate already seeded. A key with no row matches nothing, so the
     * value is not stored. A null value is bound as SQL NULL.
     */
    private void updateValue(String keyName, String value) {

        String sql = "UPDATE TOKEN_DATA SET value = ? WHERE KeyName = ?";

        database.execSQL(sql, new Object[]{value, keyName});
    }

    /**
     * Returns the first column of the matching row, or "" when no row has that key. KeyName is the
     * primary key, so at most one row matches. A NULL column comes back as null from getString,
     * which is why the public getters check for null.
     */
    private String queryValue(String keyName) {
        String result = "";

        @SuppressLint("DefaultLocale")
        String sql = String.format(Locale.getDefault(),"SELECT value FROM TOKEN_DATA WHERE KeyName = '%s'", keyName);

        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.getCount() != 0) {

            if (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
        }

        cursor.close();

        return result;
    }

    public String getUserToken() {
        String userToken = queryValue("userToken");

        return userToken == null ? "" : userToken;
    }
    public String getAccessToken() {
        String accessToken = queryValue("accessToken");

        return accessToken == null ? "" : accessToken;
    }

    public void setExpiresIn(int expiresIn) {

        updateValue("expiresIn", String.valueOf(expiresIn));
    }

    public void setExpirationTime(long expirationTime) {

        updateValue("expirationTimeToken", String.valueOf(expirationTime));
    }

    public void setAccessToken(String accessToken) {

        updateValue("accessToken", accessToken);
    }

    /**
     * An empty value maps to 0. Otherwise the text must be a decimal integer, e.g. "10" gives 10.
     * Any other text makes Integer.valueOf throw NumberFormatException.
     */
    public int getAuthType() {

        String authType = queryValue("authType");
        authType = authType == null ? "" : authType;

        return authType.equals("") ? 0 : Integer.valueOf(authType);

    }

    /**
     * String.valueOf on a null reference stores the text "null", so the getter then returns "null"
     * rather than "".
     */
    public void setGoogleAuthServerClientId(String googleAuthServerClientId) {

        updateValue("googleAuthServerClientId", String.valueOf(googleAuthServerClientId));
    }


    /**
     * Reads the row that setExpirationTime writes under the key expirationTimeToken. An empty row
     * gives 0L.
     */
    public long getExpirationTime() {

        String expirationTime = queryValue("expirationTimeToken");

        expirationTime = expirationTime == null ? "" : expirationTime;

        return expirationTime.equals("") ? 0 : Long.valueOf(expirationTime);
    }

    public void setRefreshToken(String refreshToken) {

        updateValue("refreshToken", refreshToken);

    }


    public int getExpiresIn() {
        String expiresIn = queryValue("expiresIn");

        expiresIn = expiresIn == null ? "" : expiresIn;
        return expiresIn.equals("") ? 0 : Integer.valueOf(expiresIn);
    }

    public void setTokenType(String tokenType) {
        updateValue("tokenType", tokenType);
    }


    public String getGoogleAuthServerClientId() {

        String googleAuthServerClientId = queryValue("googleAuthServerClientId");

        googleAuthServerClientId = googleAuthServerClientId == null ? "" : googleAuthServerClientId;

        return googleAuthServerClientId;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The code elsewhere reads and writes VALUE as value. SQLite column names are
        // case-insensitive, so both refer to this column.
        db.execSQL("create table TOKEN_DATA (KeyName TEXT primary key , VALUE TEXT )");

        // Every key must be seeded here because updateValue cannot insert. A new key needs its own
        // row added to this list.
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","authType",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","tokenType",""));

        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","userToken",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","accessToken",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","refreshToken",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","expiresIn",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","expirationTimeToken",""));
        db.execSQL( String.format(Locale.getDefault(),"insert into TOKEN_DATA values('%s','%s')","googleAuthServerClientId",""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping the table discards all stored tokens. onCreate then re-seeds the keys with
        // empty values.
        db.execSQL("Drop table if exists TOKEN_DATA");
        onCreate(db);

    }

    public void setUserToken(String userToken) {
        updateValue("userToken", userToken);

    }

    public String getRefreshToken() {
        String refreshToken = queryValue("refreshToken");

        refreshToken = refreshToken == null ? "" : refreshToken;

        return refreshToken;
    }
}

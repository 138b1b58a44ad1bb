package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores preferences in SharedPreferences, with values encrypted by
 * SecureStorage.
 */
public class PrefStore {

    /**
     * Store a key/value-pair, encrypted.
     *
     * @param context
     * @param key
     * @param intValue
     */
    public static void putInt(Context context, String key, int intValue) {

        // Numbers are stored as encrypted decimal text; for example, 3600 is encrypted as "3600".
        final String s = String.valueOf(intValue);
        putString(context, key, s);

    }

    /**
     * A null Long becomes the text "null", which getLong reads back as 0.
     */
    public static void putLong(Context context, String key, Long longValue) {

        final String s = String.valueOf(longValue);
        putString(context, key, s);

    }



    /**
     * Store a key/value-pair, encrypted. Null or empty values are stored as
     * an empty string.
     *
     * @param context
     * @param key
     * @param valueString
     */
    public static void putString(Context context, String key, String valueString) {

        String s;

        // Empty stays unencrypted, so getString can tell an unset value without decrypting.
        if ((valueString == null) || valueString.equals("")) {
            s = "";
        }
        else {
            s = SecureStorage.encrypt(context, valueString);
        }
        // A separate file from "thekeyweKeyApi", which holds the key material.
        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, s).apply();
        editor.commit();



    }



    /**
     * Retrieves an integer value, or 0 if missing or not a number.
     *
     * @param context
     * @param key
     * @return
     */
    public static int getInt(Context context, String key) {

        String intString = getString(context, key);

        // returns empty string on not found
        if (!intString.equals("")) {
            try {
                // Out-of-range or non-numeric text throws here and yields 0.
                return Integer.valueOf(intString);
            }
            catch (Exception ignored)
            {
                // ignore
            }
        }
        return 0;

    }

    public static Long getLong(Context context, String key) {

        String longString = getString(context, key);

        // returns empty string on not found
        long value = 0;
        if (!longString.equals("")) {
            try {
                value = Long.valueOf(longString);

            }
            catch (Exception ignored)
            {
                // ignore
            }
        }
        return value;

    }



    /**
     * Retrieves a preferences value, decrypted. Returns an empty string if
     * the value is missing.
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {

        String result;

        SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        String s = prefs.getString(key, "");
        // A value that fails to decrypt comes back as "" on the GCM path, but as the stored text
        // on the legacy path.
        if (!s.equals(""))
            result = SecureStorage.decrypt(context, s);
        else
            result = s;

        return result;

    }

}

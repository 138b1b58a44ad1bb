/*
 * Stores string, boolean, int and long settings in a private preferences file. Each non-empty
 * value is encrypted through KeyStoreHelper on write and decrypted on read. Typed getters parse
 * the decrypted text and return a fixed default when the entry is missing or cannot be parsed.
 * KeyStoreHelper.createKeys should run first, so that writes and reads use the same scheme.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtilApi {

    static void putPreference(Context context, String key, String value) {
        // Null and empty input are both stored as an unencrypted empty string. Getters treat that
        // exactly like a missing key and return their default.
        if(value == null || value.equals("")) {
            value = "";
        } else {
            value = KeyStoreHelper.encrypt(context, value);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).edit();
        editor.putString(key, value).apply();
        editor.commit();
    }

    public static boolean getPreferencesBool(Context context, String key) {
        boolean result = false;
        String value =  getPreference(context, key);
        if(!value.equals("")) {
            // Boolean.valueOf returns true only for "true" in any letter case; any other text,
            // such as "yes", gives false.
            result = Boolean.valueOf(value);
        }
        return result;
    }

    /**
     * Same as getPreferencesBool, except that a missing or empty entry counts as true.
     */
    public static boolean getPreferencesBoolTrue(Context context, String key) {
        boolean result = true;
        String value =  getPreference(context, key);
        if(!value.equals("")) {
            try {
                result = Boolean.valueOf(value);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static int getPreferencesInt(Context context, String key) {
        int result = 0;
        String value =  getPreference(context, key);
        if(!value.equals("")) {
            try {
                // Non-numeric text, such as "abc", throws NumberFormatException, so the method
                // returns its default of 0 (or 1 in getPreferencesIntDefOne).
                result = Integer.valueOf(value);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static int getPreferencesIntDefOne(Context context, String key) {
        int result = 1;
        String value =  getPreference(context, key);
        if(!value.equals("")) {
            try {
                result = Integer.valueOf(value);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static Long getPreferencesLong(Context context, String key) {
        long result = 0L;
        String value =  getPreference(context, key);
        if(!value.equals("")) {
            try {
                result = Long.valueOf(value);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static void setPreferencesBool(Context context, String key, boolean value ) {
        putPreference(context, key, String.valueOf(value));
    }

    public static void setPreferencesInt(Context context, String key, int value ) {
        putPreference(context, key, String.valueOf(value));
    }

    public static void setPreferencesLong(Context context, String key, Long value ) {
        // A null Long is stored as the text "null". Long.valueOf rejects that text on read, so
        // getPreferencesLong returns 0.
        putPreference(context, key, String.valueOf(value));
    }

    static String getPreference(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // A missing key yields the empty default, and the empty value skips decryption.
        String value = pref.getString(key, "");
        if (!value.equals("")) {
            value = KeyStoreHelper.decrypt(context, value);
        }
        return value;
    }

}

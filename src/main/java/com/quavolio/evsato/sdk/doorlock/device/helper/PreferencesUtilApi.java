/*
 * Static helpers that persist typed settings by turning each value into text and routing it
 * through one string setter and one string getter. Typed getters parse the decrypted text and fall
 * back to a fixed default (0, 1, false or true) when the text is empty or does not parse. Each
 * call opens the same private preferences file, and the class keeps no state of its own.
 */
package com.quavolio.evsato.sdk.doorlock.device.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.doorlock.crypto.SecureStorage;

/**
 * Every value is stored as a string in the "prefEvsato" file. Non-empty text is encrypted with
 * SecureStorage, and empty text is kept as "", which readers treat as unset.
 */
public class PreferencesUtilApi {
    /**
     * Null and empty text are both stored as "", so writing null later reads back as unset rather
     * than failing.
     */
    public static void setPreferencesString(Context context, String name, String text) {
        if (text != null && !text.equals("")) {
            text = SecureStorage.encrypt(context, text);
        } else {
            text = "";
        }
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(name, text).apply();
        edit.commit();
    }

    public static void setPreferencesInt(Context context, String name, int value) {
        setPreferencesString(context, name, String.valueOf(value));
    }

    /**
     * A null Long becomes the text "null" through String.valueOf(Object); getPreferencesLong then
     * fails to parse it and returns 0L.
     */
    public static void setPreferencesLong(Context context, String name, Long value) {
        setPreferencesString(context, name, String.valueOf(value));
    }

    /**
     * Stored as the text "true" or "false", which getPreferencesBool parses back.
     */
    public static void setPreferencesBool(Context context, String name, boolean value) {
        setPreferencesString(context, name, String.valueOf(value));
    }

    public static String getPreferencesString(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", 0);
        // A missing key yields "", which skips decryption and is returned as is.
        String value = pref.getString(name, "");
        if (!value.equals("")) {
            return SecureStorage.decrypt(context, value);
        }
        return value;
    }

    /**
     * Example: stored "42" gives 42; unset or "abc" gives 0.
     */
    public static int getPreferencesInt(Context context, String name) {
        String value = getPreferencesString(context, name);
        if (!value.equals("")) {
            try {
                return Integer.valueOf(value).intValue();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same parsing as getPreferencesInt, but unset or unparsable text gives 1.
     */
    public static int getPreferencesIntDefOne(Context context, String name) {
        String value = getPreferencesString(context, name);
        if (!value.equals("")) {
            try {
                return Integer.valueOf(value).intValue();
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    public static Long getPreferencesLong(Context context, String name) {
        String value = getPreferencesString(context, name);
        if (!value.equals("")) {
            try {
                return Long.valueOf(Long.parseLong(value));
            } catch (Exception e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so any other non-empty text
     * gives false.
     */
    public static boolean getPreferencesBool(Context context, String name) {
        String value = getPreferencesString(context, name);
        if (!value.equals("")) {
            return Boolean.valueOf(value).booleanValue();
        }
        return false;
    }

    /**
     * Only unset or empty text gives true; non-empty text such as "yes" gives false.
     */
    public static boolean getPreferencesBoolTrue(Context context, String name) {
        String value = getPreferencesString(context, name);
        if (!value.equals("")) {
            try {
                return Boolean.valueOf(value).booleanValue();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}

/*
 * Static wrappers over one private SharedPreferences file with no state of their own. Each call
 * fetches the file again through prefs, then either reads a key with a fixed fallback or writes
 * one key with apply. The alias pairs get/getString, put/putString, setBoolean/putBoolean and
 * removeStringSet/remove forward to the same code, so both names of a pair touch the same entries.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain (unencrypted) values in the app's "prefEvsato" preference file, which UserStore and
 * DoorCache also use. A missing key reads as "", 0, false or an empty set unless the method name
 * says otherwise.
 */
public class PrefHelper {
    /**
     * MODE_PRIVATE limits the file to this app, and every method here goes through this one file
     * name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getString(Context context, String key) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type, so
        // each key must be read with the type it was written with.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * The -1 fallback lets callers tell a missing key from a stored 0, but a stored -1 reads the
     * same as a missing key.
     */
    public static int getIntDefaultMinusOne(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getBooleanDefaultTrue(Context context, String key) {
        // A missing key reads true here, so the flag counts as on until false is stored.
        return prefs(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static Set<String> getStringSet(Context context, String key) {
        // A copy, because the set SharedPreferences returns must not be changed.
        return new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        // The whole set is stored and replaces any earlier set under this key.
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static void remove(Context context, String key) {
        // After removal every getter gives its fallback again; for example getIntDefaultMinusOne
        // returns -1.
        prefs(context).edit().remove(key).apply();
    }

    public static void removeStringSet(Context context, String key) {
        remove(context, key);
    }
}

package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtilApi {

    /**
     * Both null and "" are stored unencrypted as "". getPreference treats "" as absent, so null
     * reads back as "".
     */
    static void putPreference(Context mContext, String key, String value) {
        if(value == null || value.equals("")) {
            value = "";
        } else {
            value = KeyStoreHelper.encrypt(mContext, value);
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).edit();
        editor.putString(key, value).apply();
        editor.commit();
    }

    /**
     * Absent reads as false. Boolean.valueOf never throws, and any text other than "true"
     * (ignoring case) gives false.
     */
    public static boolean getPreferencesBool(Context mContext, String key) {
        boolean isBool = false;
        String value =  getPreference(mContext, key);
        if(!value.equals("")) {
            isBool = Boolean.valueOf(value);
        }
        return isBool;
    }

    /**
     * Absent reads as true.
     */
    public static boolean getPreferencesBoolTrue(Context mContext, String key) {
        boolean isBool = true;
        String value =  getPreference(mContext, key);
        if(!value.equals("")) {
            try {
                isBool = Boolean.valueOf(value);
            } catch (Exception e) {

            }
        }
        return isBool;
    }

    /**
     * Absent or unparsable values read as 0.
     */
    public static int getPreferencesInt(Context mContext, String key) {
        int isValue = 0;
        String value =  getPreference(mContext, key);
        if(!value.equals("")) {
            try {
                isValue = Integer.valueOf(value);
            } catch (Exception e) {

            }
        }
        return isValue;
    }

    /**
     * Absent or unparsable values read as 1.
     */
    public static int getPreferencesIntDefOne(Context mContext, String key) {
        int isValue = 1;
        String value =  getPreference(mContext, key);
        if(!value.equals("")) {
            try {
                isValue = Integer.valueOf(value);
            } catch (Exception e) {

            }
        }
        return isValue;
    }

    public static Long getPreferencesLong(Context mContext, String key) {
        long isValue = 0L;
        String value =  getPreference(mContext, key);
        if(!value.equals("")) {
            try {
                isValue = Long.valueOf(value);
            } catch (Exception e) {

            }
        }
        return isValue;
    }

    public static void setPreferencesBool(Context mContext, String key, boolean value ) {
        putPreference(mContext, key, String.valueOf(value));
    }

    public static void setPreferencesInt(Context mContext, String key, int value ) {
        putPreference(mContext, key, String.valueOf(value));
    }

    /**
     * A null value is stored as the text "null". It reads back as 0, because parsing it fails.
     */
    public static void setPreferencesLong(Context mContext, String key, Long value ) {
        putPreference(mContext, key, String.valueOf(value));
    }

    /**
     * Only non-empty values are decrypted, matching putPreference, which stores "" unencrypted.
     */
    static String getPreference(Context mContext, String key) {
        SharedPreferences pref = mContext.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        if (!value.equals("")) {
            value = KeyStoreHelper.decrypt(mContext, value);
        }
        return value;
    }

}

/*
 * Stores the session token in the application settings' NFC id slot. The setter Base64-decodes its
 * input and stores it as passed through EvsaToUtils.bytesToHex, so the getter returns that stored
 * form, not the string that was given.
 */
package com.quavolio.evsato.cache;

import android.util.Base64;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.util.EvsaToUtils;

public class AuthSession {
    public static String getSessionToken() {
        return BaseApplication.getSettings().getNfcId();
    }

    public static void setSessionToken(String sessionToken) {
        byte[] sessionArray = Base64.decode(sessionToken, Base64.DEFAULT);
        String sessionStr = EvsaToUtils.bytesToHex(sessionArray);
        BaseApplication.getSettings().setNfcId(sessionStr);
    }

    /**
     * Its input must be Base64 as well, since it runs through the same decoding.
     */
    public static void setNfcId(String nfcId) { setSessionToken(nfcId); }
}

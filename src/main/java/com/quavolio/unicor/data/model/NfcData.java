/*
 * Turns a Base64 NFC id into a hex string before storing it in the application's app info;
 * getNfcId returns that stored hex form.
 */
package com.quavolio.unicor.data.model;

import android.util.Base64;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.util.AppUtils;

public class NfcData {

    public static String getNfcId() {
        return BaseApplication.getAppInfo().getNfcId();
    }

    public static void setNfcId(String nfcId) {
        nfcId = AppUtils.byteArrayToHexString(Base64.decode(nfcId, 0));
        BaseApplication.getAppInfo().setNfcId(nfcId);
    }
}

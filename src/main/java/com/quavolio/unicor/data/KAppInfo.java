package com.quavolio.unicor.data;

import com.quavolio.unicor.BaseApplication;
import com.evsato.sdk.server20.type.AppType;

public class KAppInfo {
    /**
     * Falls back to UNICOR_EVSATO when the application holds no app type object.
     */
    public static AppType getAppType() {
        AppType type = (AppType) BaseApplication.getAppTypeObj();
        if (type == null) {
            type = AppType.UNICOR_EVSATO;
        }
        return type;
    }
}

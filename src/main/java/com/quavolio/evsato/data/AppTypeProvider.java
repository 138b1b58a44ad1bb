package com.quavolio.evsato.data;

import com.quavolio.evsato.BaseApplication;
import com.evsato.sdk.server20.type.AppType;

/**
 * @brief 앱 타입 정보 관리하는 클래스
 */
public class AppTypeProvider {

    /**
     * @return 앱 타입 정보
     */
    public static AppType getAppType() {
        // A null app type falls back to EVSATO_ORG.
        AppType appType = BaseApplication.getAppType();

        if (appType == null)
            return AppType.EVSATO_ORG;

        return appType;
    }

    public static AppType get() { return getAppType(); }
}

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
        // A null session falls back to EVSATO_ORG. A non-AppType session throws ClassCastException.
        AppType session = (AppType) BaseApplication.getSession();

        if (session == null)
            return AppType.EVSATO_ORG;

        return session;
    }

    public static AppType get() { return getAppType(); }
}

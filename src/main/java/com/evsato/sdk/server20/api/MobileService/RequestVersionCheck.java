/*
 * Describes the version-check call. Unlike most calls in this package, it sends no tokens, only
 * the os and appType codes. The reply's data is a single VersionCheckModel rather than a list.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.ResultType;

public class RequestVersionCheck {

    public static class Request {
        @SerializedName("os")
        private int os;
        @SerializedName("appType")
        private int appType;

        /**
         * os and appType are primitive ints, so each one is sent as 0 if its setter is not called.
         */
        public void setOs(int os) {
            this.os = os;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private VersionCheckModel data;

        public String getApiName() {
            return apiName;
        }

        public VersionCheckModel getData() {
            return data;
        }

        /**
         * result is a primitive, so it stays 0 when the reply has no result key, and that 0 is
         * what ResultType.getType receives.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

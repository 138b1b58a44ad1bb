/*
 * Describes the call that reports app and device details to the server. These are a device token,
 * the app type and version, the OS code and version, and the values under the tManuf and tModel
 * keys. The caller fills Request through setters and Gson serializes it. Response returns only the
 * result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppInfo {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * deviceToken and the version strings are sent exactly as set. Any string that is never
         * set stays null.
         */
        @SerializedName("deviceToken")
        private String deviceToken;
        @SerializedName("appType")
        private int appType;
        @SerializedName("appVer")
        private String appVer;
        /**
         * appType and os are primitive ints, so each is sent as 0 when its setter is not called.
         */
        @SerializedName("os")
        private int os;
        @SerializedName("osVer")
        private String osVer;
        /**
         * The JSON keys tManuf and tModel come from the annotations. Their setters are named
         * settManuf and settModel after the fields.
         */
        @SerializedName("tManuf")
        private String tManuf;
        @SerializedName("tModel")
        private String tModel;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public void settManuf(String tManuf) {
            this.tManuf = tManuf;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

/*
 * Requests a user token by sending a token and an integer authType. It also sends client
 * credentials and the same app and device fields that RequestAccessToken sends. Unlike that login,
 * Response's data1 is a plain string rather than a token model, while data2 is again an integer
 * read back as AuthType. Request fields are set through setters that do no checks and are
 * serialized under their SerializedName keys; Response is filled only by deserialization.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestUserToken {

    public static class Request {
        @SerializedName("appType")
        private int appType;
        @SerializedName("appVer")
        private String appVer;
        /**
         * Taken as a raw int, so no conversion from AuthType happens on the way out. Only the
         * reply's data2 is read back through AuthType.getType.
         */
        @SerializedName("authType")
        private int authType;
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("deviceToken")
        private String deviceToken;
        @SerializedName("os")
        private int os;
        @SerializedName("osVer")
        private String osVer;
        @SerializedName("tManuf")
        private String tManuf;
        @SerializedName("tModel")
        private String tModel;
        @SerializedName("token")
        private String token;

        public void setAppType(int appType) {
            this.appType = appType;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void settManuf(String tManuf) {
            this.tManuf = tManuf;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }
    }

    public static class Response {
        @SerializedName("apiName")
        private String apiName;
        /**
         * A bare string here, unlike RequestAccessToken's data1, which deserializes into a
         * RespAccessTokenModel.
         */
        @SerializedName("data1")
        private String data1;
        @SerializedName("data2")
        private int data2;
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public String getData1() {
            return data1;
        }

        /**
         * Converts on each call. A missing data2 key leaves the field at 0, and 0 is the value
         * passed to AuthType.getType.
         */
        public AuthType getData2() {
            return AuthType.getType(data2);
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

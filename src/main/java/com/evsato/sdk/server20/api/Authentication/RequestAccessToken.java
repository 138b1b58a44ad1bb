/*
 * Builds the login request that sends an account and password, client credentials, and a
 * description of the app and device, in return for an access token. Request is filled by setters
 * and serialized by Gson under its SerializedName keys. Response is filled by deserialization and
 * splits its payload in two: data1 is a token model, and data2 is an integer converted to AuthType
 * on each getData2 call. The result code is likewise kept raw and converted through ResultType
 * only when read.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestAccessToken {

    public static class Request {

        @SerializedName("account")
        private String account;

        /**
         * appType and os are primitives, so an unset value is still sent as 0.
         */
        @SerializedName("appType")
        private int appType;

        @SerializedName("appVer")
        private String appVer;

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

        @SerializedName("password")
        private String password;

        /**
         * This field is boxed, unlike the int phoneLocNum of ChangePassword and the SMS code
         * request. If it is left null, Gson's default settings drop it from the JSON instead of
         * sending 0.
         */
        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;

        @SerializedName("tManuf")
        private String tManuf;

        @SerializedName("tModel")
        private String tModel;

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAppType(int appType) {
            this.appType = appType;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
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

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPhoneLocNum(Integer phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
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
        @SerializedName("data1")
        private RespAccessTokenModel data1;
        /**
         * Kept as the raw int from the reply. A missing data2 key leaves it at 0, and getData2
         * then passes 0 to AuthType.getType.
         */
        @SerializedName("data2")
        private int data2;
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public RespAccessTokenModel getData1() {
            return data1;
        }

        public AuthType getData2() {
            return AuthType.getType(data2);
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

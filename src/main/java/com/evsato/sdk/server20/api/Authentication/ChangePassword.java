/*
 * Defines the JSON body for a password change and the reply read back from it, with Gson's
 * SerializedName keys fixing the wire names. Request is filled through setters that assign without
 * any checks and is then serialized. Response has no setters and is filled only by
 * deserialization; it exposes the raw result code as a ResultType.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class ChangePassword {

    public static class Request {
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("emailAddr")
        private String emailAddr;
        @SerializedName("newPassword")
        private String newPassword;
        @SerializedName("phoneLocNum")
        private int phoneLocNum;
        @SerializedName("phoneNum")
        private String phoneNum;
        @SerializedName("serverSign")
        private String serverSign;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setEmailAddr(String emailAddr) {
            this.emailAddr = emailAddr;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setServerSign(String serverSign) {
            this.serverSign = serverSign;
        }
    }

    public static class Response {
        @SerializedName("apiName")
        private String apiName;
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        /**
         * The stored integer is converted on every call. If the reply had no result key, the field
         * stays 0 and 0 is what gets converted.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

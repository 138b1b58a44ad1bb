/*
 * Carries a password reset keyed by account and phone number, plus the client credentials. The
 * reply holds only the API name and a result code. Request has only setters and Response only
 * getters, which fit the one-way roles that Gson serialization and deserialization give them.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class ResetPassword {

    public static class Request {
        @SerializedName("account")
        private String account;
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("phoneNum")
        private String phoneNum;

        public void setAccount(String account) {
            this.account = account;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        /**
         * This setter is the only way to fill the field that is serialized under the phoneNum key.
         */
        public void setPhonwNum(String phoneNum) {
            this.phoneNum = phoneNum;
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

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

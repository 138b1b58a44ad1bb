/*
 * Describes the request that asks for an authentication code by email before a password change,
 * and the reply to it. The request sends client credentials, the email address and a language
 * code. The reply holds only the API name and a result code. The emailAddr key is the same one
 * ChangePassword.Request sends.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestAuthCodeEmailForPasswordChanging {

    public static class Request {
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("emailAddr")
        private String emailAddr;
        /**
         * Sent as a plain string; the setter does no format check.
         */
        @SerializedName("languageCode")
        private String languageCode;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setEmailAddr(String emailAddr) {
            this.emailAddr = emailAddr;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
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

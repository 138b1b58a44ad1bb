/*
 * The SMS counterpart of the email code request. Instead of an address, Request names the
 * recipient by phoneLocNum and phoneNum, the same two keys ChangePassword.Request sends, together
 * with client credentials and a language code. Response reports the API name and a result code
 * that getResultType maps to ResultType.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestAuthCodeSmsForPasswordChanging {

    public static class Request {
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("languageCode")
        private String languageCode;
        /**
         * This is a primitive int, so an unset value is serialized as 0 rather than being left
         * out.
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;
        @SerializedName("phoneNum")
        private String phoneNum;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneNum(String phoneNum) {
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

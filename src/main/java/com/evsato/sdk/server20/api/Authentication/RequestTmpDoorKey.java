/*
 * Sends an authentication code, together with the client credentials, and gets back a
 * TmpDoorKeyModel in the reply's data key. Request and Response are Gson-mapped holders: Request
 * is filled only through setters and Response is read only through getters. The result code is
 * converted to ResultType when read.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestTmpDoorKey {

    public static class Request {
        @SerializedName("authCode")
        private String authCode;
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }
    }

    public static class Response {
        @SerializedName("apiName")
        private String apiName;
        @SerializedName("data")
        private TmpDoorKeyModel data;
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        /**
         * Null when the reply has no data key, because deserialization then leaves the field
         * untouched.
         */
        public TmpDoorKeyModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

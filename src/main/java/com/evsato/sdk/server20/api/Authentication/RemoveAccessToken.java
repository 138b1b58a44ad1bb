/*
 * Models the call that discards an access token: a two-field Request naming the access and user
 * tokens, and a Response that carries only the API name and a result code.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RemoveAccessToken {

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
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
         * The int is mapped here on each read rather than during deserialization, so Gson stores
         * only the raw number.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

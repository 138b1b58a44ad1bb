/*
 * Carries the RequestBridgeExistance exchange, where the Request identifies a device by its
 * serialNo string rather than a numeric uid. The Response data is a plain String, so any structure
 * inside it is left for the caller to interpret.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestBridgeExistance {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private String data;

        /**
         * Kept as an int; if the JSON lacks a result key it stays 0, and getResultType then passes
         * 0 to ResultType.getType.
         */
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public String getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("serialNo")
        private String serialNo;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

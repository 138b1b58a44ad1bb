/*
 * Shapes the RequestNewBridgeFirmwareVer exchange: the Request targets a bridge by bridgeUid with
 * the two tokens, and the Response returns data as a String rather than a number, next to apiName
 * and the result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestNewBridgeFirmwareVer {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private String data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns the raw string as received; it is null when the JSON carries no data key, so
         * check getResultType first.
         */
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

        @SerializedName("bridgeUid")
        private long bridgeUid;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBridgeUid(long bridgeUid) {
            this.bridgeUid = bridgeUid;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

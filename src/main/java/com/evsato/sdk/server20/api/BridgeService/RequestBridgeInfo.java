/*
 * Models the RequestBridgeInfo exchange: the Request targets one bridge by bridgeUid with the
 * usual accessToken and userToken, and the Response returns a single long in data together with
 * the result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestBridgeInfo {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        /**
         * A primitive long, so a missing or null data key leaves it at 0; callers should check
         * getResultType before trusting getData.
         */
        @SerializedName("data")
        private long data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public long getData() {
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

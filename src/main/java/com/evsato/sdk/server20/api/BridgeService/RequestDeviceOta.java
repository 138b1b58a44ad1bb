/*
 * Models the RequestDeviceOta exchange: a bridgeUid-targeted Request with accessToken and
 * userToken, and a Response whose data is a single long beside the result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestDeviceOta {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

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

        /**
         * Recomputes the ResultType from the stored int on every call; the raw code has no getter,
         * so this is the only way to read it.
         */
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

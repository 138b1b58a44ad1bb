/*
 * Shapes the RequestBridgeReset exchange; its Request and Response have the same fields and JSON
 * keys as RequestBridgeInfo and RequestDeviceOta, targeting a bridgeUid and answering with a long
 * data value and a result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestBridgeReset {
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

        /**
         * Returns 0 both when the server sends 0 and when it sends no data, so the two cases
         * cannot be told apart here.
         */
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

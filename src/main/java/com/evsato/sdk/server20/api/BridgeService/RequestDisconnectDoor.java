/*
 * Defines the RequestDisconnectDoor exchange, with the same Request keys as RequestConnectDoor
 * (accessToken, doorId, userToken) and a Response limited to apiName and result.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestDisconnectDoor {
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

    public static class Request {
        @SerializedName("accessToken")
        String accessToken;

        /**
         * A primitive long left at 0 unless setDoorId is called; Gson always writes primitives, so
         * an unset id reaches the server as 0.
         */
        @SerializedName("doorId")
        long doorId;

        @SerializedName("userToken")
        String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

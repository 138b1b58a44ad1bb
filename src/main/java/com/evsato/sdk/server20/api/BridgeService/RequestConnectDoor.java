/*
 * Pairs the RequestConnectDoor request, which names a door by doorId, with a Response that reports
 * only apiName and a result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestConnectDoor {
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

    /**
     * Its fields have package access rather than private, so other classes in this package can
     * read or set them without the setters.
     */
    public static class Request {
        @SerializedName("accessToken")
        String accessToken;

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

/*
 * Describes the RemoveBridge exchange: the Request names its target by a numeric bridgeUid plus
 * two tokens, and the Response carries no data, only apiName and a result code turned into a
 * ResultType on demand.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RemoveBridge {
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
        private String accessToken;

        /**
         * A primitive long, so if setBridgeUid is never called it is still sent as 0 rather than
         * left out.
         */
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

/*
 * Describes the UpdateBridge exchange, whose Request sends a new name for the bridge given by
 * bridgeUid along with the two tokens. The Response deserializes a data string but exposes only
 * apiName and the result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class UpdateBridge {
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

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("bridgeUid")
        private long bridgeUid;

        /**
         * Sent under the key name; left unset it stays null, and whether a null name is written
         * depends on the Gson configuration.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBridgeUid(long bridgeUid) {
            this.bridgeUid = bridgeUid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

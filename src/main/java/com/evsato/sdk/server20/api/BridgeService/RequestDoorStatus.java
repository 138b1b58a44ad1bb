/*
 * Carries the RequestDoorStatus exchange, whose Request targets a bridge under the key bridgeId,
 * not bridgeUid as in the other bridge requests here. The Response wraps a DoorStatusModel in
 * data.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.model.DoorStatusModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestDoorStatus {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private DoorStatusModel data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public DoorStatusModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        String accessToken;

        /**
         * Serialized under bridgeId, so reusing the bridgeUid naming from the other requests would
         * produce a different JSON key. Package access, like the other fields here, lets
         * same-package code set it directly.
         */
        @SerializedName("bridgeId")
        long bridgeId;

        @SerializedName("userToken")
        String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setBridgeId(long bridgeId) {
            this.bridgeId = bridgeId;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

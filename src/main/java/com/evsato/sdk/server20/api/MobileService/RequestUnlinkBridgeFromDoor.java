/*
 * Describes the Request and Response shapes for a call that unlinks a bridge from the door given
 * by doorId. Request only has setters, so only Gson reads its fields. Response carries no payload,
 * only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class RequestUnlinkBridgeFromDoor {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("doorId")
        private long doorId;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * The value is a primitive, so 0 is sent when this setter is never called.
         */
        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

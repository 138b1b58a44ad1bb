/*
 * Describes the call that changes a door's name and location. doorId picks the door, and the
 * tokens go with the request. Response carries only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateDoorInfo {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * A primitive long, so doorId is sent as 0 if setDoorId is skipped.
         */
        @SerializedName("doorId")
        private long doorId;
        @SerializedName("name")
        private String name;
        /**
         * The coordinates are Strings, so they go out as JSON strings, not numbers. For example,
         * setLocLat("37.5") produces "locLat":"37.5". This class does not parse or check the
         * format.
         */
        @SerializedName("locLat")
        private String locLat;
        @SerializedName("locLong")
        private String locLong;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLocLat(String locLat) {
            this.locLat = locLat;
        }

        public void setLocLong(String locLong) {
            this.locLong = locLong;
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

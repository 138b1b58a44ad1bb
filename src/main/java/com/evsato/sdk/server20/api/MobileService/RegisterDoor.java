/*
 * Registers a door against a door-lock ID, with a name and a location, and reads back the new
 * door's ID. Request is filled only through setters and serialized by Gson. Response exposes the
 * result code through ResultType, the API name, and the door ID taken from "data".
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RegisterDoor 도어추가
public class RegisterDoor {
    public static class Request {
        /**
         *
         사용자 토큰
         */
        @SerializedName("userToken")
        private String userToken;

        /**
         *
         접속 토큰
         */
        @SerializedName("accessToken")
        private String accessToken;

        /**
         *
         도어락 ID
         */
        @SerializedName("doorLockId")
        private long doorLockId;

        /**
         *
         도어명
         */
        @SerializedName("name")
        private String name;

        /**
         *
         도어 위치 경도
         */
        @SerializedName("locLong")
        private String locLong;

        /**
         *
         도어 위치 위도
         */
        @SerializedName("locLat")
        private String locLat;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorLockId(long doorLockId) {
            this.doorLockId = doorLockId;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Longitude and latitude are kept as Strings and sent verbatim, so nothing here checks a
         * numeric range or handles precision. setLocLong sets the longitude and setLocLat sets the
         * latitude.
         */
        public void setLocLong(String locLong) {
            this.locLong = locLong;
        }

        public void setLocLat(String locLat) {
            this.locLat = locLat;
        }
    }

    public static class Response {
        /**
         *
         결과코드
         */
        @SerializedName("result")
        private int result;

        /**
         *
         도어 ID
         */
        @SerializedName("data")
        private long data;

        /**
         *
         콜백에 해당하는 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        public String getApiName() {
            return apiName;
        }

        /**
         * data is a primitive long, so a reply without "data", such as a failure, yields 0 rather
         * than null. Check the result type before treating the value as a door ID.
         */
        public long getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

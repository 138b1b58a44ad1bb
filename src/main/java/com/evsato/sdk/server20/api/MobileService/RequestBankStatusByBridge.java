/*
 * Queries a status for a door, given its doorId and the user and access tokens, and receives that
 * status as a single long under "data". Request is filled through setters for Gson to serialize.
 * Response exposes the raw status, the API name and the result code converted through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RequestBankStatusByBridge 부박스 상태 조회
public class RequestBankStatusByBridge {
    public static class Request {
        /**
         *
         접속 토큰
         */
        @SerializedName("accessToken")
        private String accessToken;

        /**
         *
         유저 토큰
         */
        @SerializedName("userToken")
        private String userToken;

        /**
         *
         도어 ID
         */
        @SerializedName("doorId")
        private long doorId;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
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
         부박스 상태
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
         * The status comes back as a raw long and this class does no mapping on it. It is 0 when
         * "data" is absent, which cannot be told apart from a status of 0.
         */
        public long getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

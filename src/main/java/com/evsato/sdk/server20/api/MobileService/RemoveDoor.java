/*
 * Removes a door, given its ID and the user and access tokens, and reports back only a result code
 * and an API name. Gson serializes the setter-filled Request. Response fields are set by Gson from
 * the reply and read through getters, and getResultType maps the integer code through ResultType
 * on each call.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemoveDoor 도어제거
public class RemoveDoor {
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
         도어 ID
         */
        @SerializedName("doorId")
        private long doorId;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * doorId is a primitive long, so if it is never set it is sent as 0.
         */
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
         콜백에 해당하는 API 명
         */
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

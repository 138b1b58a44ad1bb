/*
 * Requests deletion of the client configuration tied to the given user and access tokens; the
 * request carries nothing else. The response holds only the API name and a result code, read
 * through ResultType. Request is filled via setters and serialized by Gson, while Response is only
 * filled by Gson.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemoveAppConfig	클라이언트 설정 정보 삭제
public class RemoveAppConfig {
    public static class Request {

        /**
         *
         접속 토큰
         */
        @SerializedName("accessToken")
        private String accessToken;

        /**
         *
         사용자 토큰
         */
        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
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

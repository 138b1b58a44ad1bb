/*
 * Fetches the client configuration for the given user and access tokens and returns it as an
 * AppConfigModel under "data". The caller sets both tokens on Request before Gson serializes it.
 * Gson fills Response from the reply, and getResultType converts the stored integer result through
 * ResultType on each call.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RequestAppConfig	클라이언트 컨피그 정보 조회
public class RequestAppConfig {
    public static class Request {

        /**
         *
         유저 토큰
         */
        @SerializedName("userToken")
        private String userToken;

        /**
         *
         접속 토큰
         */
        @SerializedName("accessToken")
        private String accessToken;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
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
         클라이언트 컨피그 정보
         */
        @SerializedName("data")
        private AppConfigModel data;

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
         * Returns null when the reply has no "data" object, because Gson leaves object fields
         * unset when their key is absent.
         */
        public AppConfigModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

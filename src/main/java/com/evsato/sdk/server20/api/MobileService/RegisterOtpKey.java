/*
 * Asks the server to create an OTP key for one door under the user and access tokens, and returns
 * the created key as an OtpKeyModel. Request is written through three setters for Gson to
 * serialize. Response is populated by Gson, and getResultType converts the integer result on each
 * call.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.OtpKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RegisterOtpKey	OTP 키 추가
public class RegisterOtpKey {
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
         생성된 OTPKEY 객체
         */
        @SerializedName("data")
        private OtpKeyModel data;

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
         * Returns null when the reply carries no "data" object, so the model is only meaningful
         * after a successful result type.
         */
        public OtpKeyModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

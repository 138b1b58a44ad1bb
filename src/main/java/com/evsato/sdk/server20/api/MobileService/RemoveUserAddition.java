/*
 * Cancels a user pre-registration under the caller's user and access tokens. It identifies the
 * pre-registration by door ID plus the same phoneNum and phoneLocNum pair of fields that AddUser
 * sends. Request is filled by setters and serialized by Gson. Response holds only the API name and
 * the result code, read through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemoveUserAddition 사용자 사전등록 취소
public class RemoveUserAddition {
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

        /**
         *
         도어 ID
         */
        @SerializedName("doorId")
        private long doorId;

        /**
         *
         취소할 사용자 본인 전화번호
         */
        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         *
         취소할 사용자 본인 전화번호 자릿수
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        /**
         * The phone number is a String and the phoneLocNum beside it is an int. Neither is checked
         * or normalized here, so both are sent exactly as set.
         */
        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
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

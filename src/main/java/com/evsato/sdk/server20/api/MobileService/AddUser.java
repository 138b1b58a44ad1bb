/*
 * Pairs a Gson-mapped request body for pre-registering a user on a door with the response the
 * server sends back. A caller fills Request through its setters, since it has no getters or
 * constructor, and Gson writes each field under its @SerializedName key. Response is filled only
 * by Gson reading the reply, and is then read through its getters. Primitive fields that are never
 * set still go out as 0, so every numeric field is present in the request.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//AddUser 사전등록 API
public class AddUser {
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
         사용자 구분
         */
        @SerializedName("userType")
        private int userType;

        /**
         *
         사용자 본인 전화번호
         */
        @SerializedName("phoneNum")
        private String phoneNum;

        /**
         *
         사용자 본인 전화번호 자릿수
         */
        @SerializedName("phoneLocNum")
        private int phoneLocNum;

        /**
         *
         사용자 유효기간 시작일
         */
        @SerializedName("periodFr")
        private String periodFr;

        /**
         *
         사용자 유효기간 종료일
         */
        @SerializedName("periodTo")
        private String periodTo;

        /**
         *
         사용자 유효 요일
         */
        @SerializedName("accessWeek")
        private String accessWeek;

        /**
         *
         유효시간대
         */
        @SerializedName("allowedTime")
        private int allowedTime;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setPhoneLocNum(int phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
        }

        public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
        }

        public void setAccessWeek(String accessWeek) {
            this.accessWeek = accessWeek;
        }

        public void setAllowedTime(int allowedTime) {
            this.allowedTime = allowedTime;
        }
    }

    /**
     * result holds the raw integer code. getResultType maps it through ResultType.getType on each
     * call instead of storing the mapped type, so a code is converted only when asked for.
     */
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

/*
 * Reports a single door activity event under the signed-in user's user and access tokens. The
 * event is identified by door ID, door name, Bluetooth MAC and an action code with its time. A
 * caller sets each field on Request before Gson serializes it under the @SerializedName keys.
 * Response returns only the raw result code and the API name of the callback, and getResultType
 * translates the code through ResultType each time it is called.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//PutDoorActivityLog 도어액티비티로그전송
public class PutDoorActivityLog {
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
         해당 로그를 발생시킨 도어 ID
         */
        @SerializedName("doorId")
        private long doorId;

        /**
         *
         해당 로그를 발생시킨 도어 이름
         */
        @SerializedName("doorName")
        private String doorName;

        /**
         *
         사용자 이름
         */
        @SerializedName("userName")
        private String userName;

        /**
         *
         해당 로그를 발생시킨 블루투스 MAC 주소
         */
        @SerializedName("btMac")
        private String btMac;

        /**
         *
         액션
         */
        @SerializedName("action")
        private int action;

        /**
         *
         액션 발생시각
         */
        @SerializedName("actTime")
        private String actTime;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setDoorName(String doorName) {
            this.doorName = doorName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setBtMac(String btMac) {
            this.btMac = btMac;
        }

        /**
         * action is a plain int code, and this class does not constrain its range.
         */
        public void setAction(int action) {
            this.action = action;
        }

        /**
         * The time is passed as a String and sent unchanged, so its format is whatever the caller
         * supplies; nothing here parses or validates it.
         */
        public void setActTime(String actTime) {
            this.actTime = actTime;
        }
    }

    /**
     * If the reply has no "result" key, result stays 0, because Gson leaves primitive fields at
     * their defaults.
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

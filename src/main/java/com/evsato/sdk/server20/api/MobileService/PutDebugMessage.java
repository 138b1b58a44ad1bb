/*
 * Sends a debug message as a Gson-mapped Request and reads back a result code and an API name in
 * Response. Request fields are only written through setters. Response fields are only filled by
 * Gson and exposed through getters, and the integer result is converted to ResultType on each
 * getResultType call.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//PutDebugMessage 디버그 메시지 전송
public class PutDebugMessage {
    public static class Request {

        @SerializedName("msgType")
        private int msgType;

        @SerializedName("msgTime")
        private String msgTime;

        @SerializedName("os")
        private int os;

        @SerializedName("msg")
        private String msg;

        /**
         * customDataInt32 and customDataInt64 are primitives, so when not set they are serialized
         * as 0 and cannot be told apart from an explicit 0 on the receiving side.
         */
        @SerializedName("customDataInt32")
        private int customDataInt32;

        @SerializedName("customDataInt64")
        private long customDataInt64;

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void setMsgTime(String msgTime) {
            this.msgTime = msgTime;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setCustomDataInt32(int customDataInt32) {
            this.customDataInt32 = customDataInt32;
        }

        public void setCustomDataInt64(long customDataInt64) {
            this.customDataInt64 = customDataInt64;
        }
    }

    public static class Response {

        /**
         *
         결과코드
         */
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

/*
 * Reports a door activity event performed with a temporary door key, identified by the key name.
 * It authenticates with a client ID and client secret instead of the user and access tokens that
 * PutDoorActivityLog sends. The caller fills Request through setters for Gson to serialize.
 * Besides the result code and API name, the reply carries a TmpDoorKeyModel under "data", which
 * Gson builds from the nested JSON object.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//PutDoorActivityLogForTmpDoorKey 임시도어키 도어액티비티로그전송
public class PutDoorActivityLogForTmpDoorKey {
    public static class Request {
        /**
         *
         임시도어키명
         */
        @SerializedName("tmpDoorKeyName")
        private String tmpDoorKeyName;

        /** 클라이언트 ID */
        @SerializedName("clientId")
        private String clientId;

        /** 클라이언트 비밀키 */
        @SerializedName("clientSecret")
        private String clientSecret;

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

        public void setTmpDoorKeyName(String tmpDoorKeyName) {
            this.tmpDoorKeyName = tmpDoorKeyName;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        /**
         * The secret is kept as a plain String field and serialized into the JSON body like the
         * other fields.
         */
        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setDoorName(String doorName) {
            this.doorName = doorName;
        }

        public void setBtMac(String btMac) {
            this.btMac = btMac;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setActTime(String actTime) {
            this.actTime = actTime;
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

        /**
         *
         임시 도어키 정보
         */
        @SerializedName("data")
        private TmpDoorKeyModel data;

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns the object Gson built from "data". It is null when the reply has no data key, so
         * check getResultType before using it.
         */
        public TmpDoorKeyModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

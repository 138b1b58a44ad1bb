/*
 * Creates a named temporary door key for a door, valid from periodFr to periodTo, and sends it
 * with the user and access tokens. Gson serializes the setter-filled Request under its
 * @SerializedName keys and fills Response from the reply. In the reply, "data" holds the
 * registered key as a TmpDoorKeyModel, the same model that PutDoorActivityLogForTmpDoorKey
 * returns.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RegisterTmpDoorKey	임시도어키 추가
public class RegisterTmpDoorKey {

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
         임시도어키명
         */
        @SerializedName("tmpDoorKeyName")
        private String tmpDoorKeyName;

        /**
         *
         임시도어키 유효기간 시작일
         */
        @SerializedName("periodFr")
        private String periodFr;

        /**
         *
         임시도어키 유효기간 종료일
         */
        @SerializedName("periodTo")
        private String periodTo;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setTmpDoorKeyName(String tmpDoorKeyName) {
            this.tmpDoorKeyName = tmpDoorKeyName;
        }

        /**
         * Both period bounds are free-form Strings. This class checks neither their format nor
         * that the start comes before the end.
         */
        public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
        }

        public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
        }
    }

    /**
     * Like the other responses, result stays 0 and apiName and data stay null for any key the
     * reply omits.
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

        /** 등록한 임시도어키 정보 */
        @SerializedName("data")
        private TmpDoorKeyModel data;

        public String getApiName() {
            return apiName;
        }

        /**
         * Null when the reply has no "data" object, so read the result type first.
         */
        public TmpDoorKeyModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

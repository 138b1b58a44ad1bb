/*
 * Requests door activity log entries for one door and receives them as a list of
 * DoorActivityLogModel. The request is bounded by a start and end time, a query count and an
 * optional upper sequence number. The caller fills Request through setters before Gson serializes
 * it. Gson fills Response from the reply, turning the "data" array into the list and leaving the
 * integer result for getResultType to convert.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//RequestDoorActivityLog	도어액티비티로그동기화요청
public class RequestDoorActivityLog {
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
         시작시간
         */
        @SerializedName("startTime")
        private String startTime;

        /**
         *
         종료시간
         */
        @SerializedName("endTime")
        private String endTime;

        /**
         *
         쿼리카운트
         */
        @SerializedName("queryCount")
        private int queryCount;

        /**
         *
         조회할 시퀀스번호 상한
         */
        @SerializedName("seqNumTo")
        private Long seqNumTo;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * queryCount is a primitive int, so if never set it is sent as 0; this class puts no limit
         * on it.
         */
        public void setQueryCount(int queryCount) {
            this.queryCount = queryCount;
        }

        /**
         * Unlike the other numeric fields, seqNumTo is a boxed Long and may be null. With Gson's
         * default settings a null field is left out of the JSON. Leaving it unset therefore omits
         * the upper bound from the request entirely, instead of sending 0.
         */
        public void setSeqNumTo(Long seqNumTo) {
            this.seqNumTo = seqNumTo;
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
         도어 액티비티 로그 목록
         */
        @SerializedName("data")
        private List<DoorActivityLogModel> data;

        public String getApiName() {
            return apiName;
        }

        public List<DoorActivityLogModel> getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

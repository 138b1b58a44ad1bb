/*
 * Fetches the client configuration entry for a single door, by doorId under the user and access
 * tokens, and returns it as an AppConfigForDoorModel. It is the lookup counterpart of
 * RemoveAppConfigForDoor and takes the same request fields. Gson fills Response by @SerializedName
 * key, so fields declared between getters map the same as fields declared first.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RequestAppConfigForDoor    클라이언트 컨피그 도어 정보 조회
public class RequestAppConfigForDoor
{

    public static class Request
    {
        /**
         *  도어 ID
         */
        @SerializedName("doorId")
        private long doorId;

        /**
         *  접속 토큰
         */
        @SerializedName("accessToken")
        private String accessToken;

        /**
         *  사용자 토큰
         */
        @SerializedName("userToken")
        private String userToken;

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    /**
     * result stays 0 and apiName and data stay null for any key the reply leaves out.
     */
    public static class Response
    {
        /**
         *   콜백에 해당하는 API 명
         */
        @SerializedName("apiName")
        private String apiName;

        public String getApiName()
        {
            return apiName;
        }

        /**
         *   결과코드
         */
        @SerializedName("result")
        private int result;

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

        /**
         *   도어 정보
         */
        @SerializedName("data")
        private AppConfigForDoorModel data;

        /**
         * Returns null if the reply lacks "data", so check getResultType before use.
         */
        public AppConfigForDoorModel getData() {
            return data;
        }
    }
}

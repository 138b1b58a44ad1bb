/*
 * Deletes the client configuration entry for one door and returns the deleted entry as an
 * AppConfigForDoorModel. The door is identified by doorId plus the user and access tokens.
 * Response declares its fields between their getters rather than at the top. This changes nothing
 * for Gson, which maps by @SerializedName and not by position.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemoveAppConfigForDoor    클라이언트 컨피그 도어 정보 삭제
public class RemoveAppConfigForDoor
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

        public void setDoorId(long doorId)
        {
            this.doorId = doorId;
        }

        public void setAccessToken(String accessToken)
        {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken)
        {
            this.userToken = userToken;
        }
    }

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
         *   삭제된 도어 정보
         */
        @SerializedName("data")
        private AppConfigForDoorModel data;

        /**
         * Returns the model of the removed door as sent back under "data", or null when the reply
         * has no such object.
         */
        public AppConfigForDoorModel getData() {
            return data;
        }


    }
}

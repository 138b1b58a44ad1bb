/*
 * Fetches a list of per-door client configuration entries for the given user and access tokens; it
 * is the list form of RequestAppConfigForDoor. Gson builds the List of AppConfigForDoorModel under
 * "data" from a JSON array, using the field's declared generic type to create each element.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//RequestAppConfigForDoorList 클라이언트 컨피그 도어 리스트 정보 조회
public class RequestAppConfigForDoorList
{
    public static class Request
    {
        /** 접속 토큰 */
        @SerializedName("accessToken")
        private String accessToken;

        /** 사용자 토큰 */
        @SerializedName("userToken")
        private String userToken;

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
        /** 콜백에 해당하는 API 명 */
        @SerializedName("apiName")
        private String apiName;

        public String getApiName() {
            return apiName;
        }

        /** 결과코드 */
        @SerializedName("result")
        private int result;

        /** 도어 정보 목록 */
        @SerializedName("data")
        private List<AppConfigForDoorModel> data;

        /**
         * Returns the list exactly as Gson built it, not a copy. It is null when "data" is absent
         * and empty when the array is empty.
         */
        public List<AppConfigForDoorModel> getData() {
            return data;
        }


        public ResultType getResultType()
        {
            return ResultType.getType(result);
        }
    }
}

/*
 * Deletes a temporary door key by its numeric ID under the user and access tokens. This differs
 * from RegisterTmpDoorKey, which sends a name and a period when creating a key. Request is filled
 * by setters and serialized by Gson. Response returns only the API name and a result code, mapped
 * through ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemoveTmpDoorKey	임시도어키삭제
public class RemoveTmpDoorKey{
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
         임시도어키 ID
         */
        @SerializedName("tmpDoorKeyId")
        private long tmpDoorKeyId;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * The ID is a primitive long, so an unset ID goes out as 0 rather than being omitted.
         */
        public void setTmpDoorKeyId(long tmpDoorKeyId) {
            this.tmpDoorKeyId = tmpDoorKeyId;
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

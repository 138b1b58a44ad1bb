/*
 * Revokes another user's access to a door. The caller identifies itself with user and access
 * tokens and names the door and the user ID to remove. Gson serializes the setter-filled Request.
 * Response carries only the API name and the result code, read as ResultType.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

//RemovePermissionFromDoor 도어접근권한삭제
public class RemovePermissionFromDoor {
    public static class Request {
        /**
         *
         사용자 토큰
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
         접근권한을 지울 사용자 ID
         */
        @SerializedName("userIdToRemove")
        private long userIdToRemove;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }

        /**
         * Takes a numeric user ID, unlike the token that identifies the caller. If left unset it
         * is sent as 0, and so is doorId.
         */
        public void setUserIdToRemove(long userIdToRemove) {
            this.userIdToRemove = userIdToRemove;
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

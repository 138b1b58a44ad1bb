/*
 * Describes a call that takes nothing but the two tokens and returns a list of UserAdditionModel
 * entries. Request is filled through setters and written out by Gson. Response has no setters, so
 * it is filled only when Gson parses the reply.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.UserAdditionModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestUserAddition {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private List<UserAdditionModel> data;

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns Gson's list as is, so it is null when the reply omits data.
         */
        public List<UserAdditionModel> getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }

}

/*
 * Describes the call that withdraws the user, identified only by the two tokens. Response reports
 * only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class WithdrawUser {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;

        /**
         * The tokens are the only fields, so there are no other inputs to set.
         */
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

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }
}

/*
 * Carries the refresh-token exchange. Request collects the client credentials plus the refresh and
 * user tokens. Response returns the new token payload as a RespAccessTokenModel, together with a
 * result code. Both are plain Gson-mapped holders, so the server sees the SerializedName keys, not
 * the Java field names.
 */
package com.evsato.sdk.server20.api.Authentication;

import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RefreshAccessToken {

    public static class Request {
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("clientSecret")
        private String clientSecret;
        @SerializedName("refreshToken")
        private String refreshToken;
        @SerializedName("userToken")
        private String userToken;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    public static class Response {
        @SerializedName("apiName")
        private String apiName;
        @SerializedName("data")
        private RespAccessTokenModel data;
        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns the deserialized object as it is. The value is null when the reply carried no
         * data key, so it is only meaningful alongside a successful getResultType.
         */
        public RespAccessTokenModel getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

}

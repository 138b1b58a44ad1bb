/*
 * Holds the RequestBridgeResult exchange, which looks something up by a numeric cmdUid instead of
 * a bridge uid. The Response gives data back as an unparsed String next to the apiName and result
 * code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RequestBridgeResult {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private String data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public String getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        /**
         * A long, so identifiers above 2147483647 pass through intact where an int would not; an
         * unset value is sent as 0.
         */
        @SerializedName("cmdUid")
        private long cmdUid;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setCmdUid(long cmdUid) {
            this.cmdUid = cmdUid;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

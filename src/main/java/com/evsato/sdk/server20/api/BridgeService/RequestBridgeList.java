/*
 * Defines the RequestBridgeList exchange, whose Request holds only the two tokens and whose
 * Response returns data as a List of BridgeModel. Gson builds the list from the generic field type
 * declared here.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestBridgeList {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private List<BridgeModel> data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        /**
         * Hands back the deserialized list itself, not a copy, and it is null when the JSON has no
         * data key.
         */
        public List<BridgeModel> getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

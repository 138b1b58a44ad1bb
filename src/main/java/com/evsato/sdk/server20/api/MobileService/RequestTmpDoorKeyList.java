/*
 * Describes one call that asks the server for the temporary door keys of a single door. The caller
 * fills Request through its setters and Gson serializes it using the JSON keys in the annotations.
 * Gson also builds Response from the reply, which exposes the key list and the result code.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class RequestTmpDoorKeyList {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * doorId is a primitive long, so a Request whose setter was never called still sends
         * doorId as 0.
         */
        @SerializedName("doorId")
        private long doorId;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) {
            this.doorId = doorId;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int result;

        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private List<TmpDoorKeyModel> data;

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns the list exactly as Gson built it, so it is null when the reply has no data key.
         */
        public List<TmpDoorKeyModel> getData() {
            return data;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }

    }

}

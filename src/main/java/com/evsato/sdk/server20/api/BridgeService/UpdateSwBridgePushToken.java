/*
 * Models the UpdateSwBridgePushToken exchange, the only Request here sent without accessToken or
 * userToken: it carries an old and a new push token plus the serialNo. The Response holds just
 * apiName and a result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class UpdateSwBridgePushToken {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("newPushToken")
        private String newPushToken;

        /**
         * The JSON key is oldPushToken even though the field and its setter are spelled
         * olePushToken; the annotation, not the field name, decides the wire name.
         */
        @SerializedName("oldPushToken")
        private String olePushToken;

        @SerializedName("serialNo")
        private String serialNo;

        public void setNewPushToken(String newPushToken) {
            this.newPushToken = newPushToken;
        }

        public void setOlePushToken(String olePushToken) {
            this.olePushToken = olePushToken;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}

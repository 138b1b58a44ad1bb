/*
 * Pairs a Gson-annotated Request body, built through setters, with a Response body read through
 * getters; the @SerializedName keys fix the JSON names, so renaming a Java field leaves the wire
 * format unchanged. The Response carries a BridgeModel in data and a raw int result code.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RegisterBridge {
    public static class Response {
        @SerializedName("apiName")
        private String apiName;

        @SerializedName("data")
        private BridgeModel data;

        @SerializedName("result")
        private int result;

        public String getApiName() {
            return apiName;
        }

        public BridgeModel getData() {
            return data;
        }

        /**
         * Converts the raw result code on each call rather than storing a ResultType, so the JSON
         * field stays a plain int.
         */
        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("name")
        private String name;

        @SerializedName("serialNo")
        private String serialNo;

        @SerializedName("userToken")
        private String userToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

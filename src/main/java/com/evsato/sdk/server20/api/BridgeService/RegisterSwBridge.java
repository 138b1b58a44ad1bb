/*
 * Holds the JSON request and response shapes for the RegisterSwBridge call; the Response mirrors
 * RegisterBridge.Response, while the Request adds a pushToken key alongside the same accessToken,
 * name, serialNo and userToken keys. Request fields are written only through setters and Response
 * fields only read through getters.
 */
package com.evsato.sdk.server20.api.BridgeService;

import com.evsato.sdk.server20.model.BridgeModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class RegisterSwBridge {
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

        public ResultType getResultType() {
            return ResultType.getType(result);
        }
    }

    /**
     * No field is required by this class: any setter left uncalled keeps its field null, and how a
     * null is written depends on the Gson configuration used to serialize it.
     */
    public static class Request {
        @SerializedName("accessToken")
        private String accessToken;

        @SerializedName("name")
        private String name;

        @SerializedName("pushToken")
        private String pushToken;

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

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}

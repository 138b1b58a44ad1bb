/*
 * Describes the call that edits an existing temporary door key. tmpDoorKeyId picks the key, and
 * the request can change its name and its validity period. Response carries only the result code
 * and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateTmpDoorKey {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * A primitive long, so it is sent as 0 if setTmpDoorKeyId is never called.
         */
        @SerializedName("tmpDoorKeyId")
        private long tmpDoorKeyId;
        @SerializedName("tmpDoorKeyName")
        private String tmpDoorKeyName;
        /**
         * Both period bounds are plain Strings. This class does not parse them or check their
         * order.
         */
        @SerializedName("periodFr")
        private String periodFr;
        @SerializedName("periodTo")
        private String periodTo;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setTmpDoorKeyId(long tmpDoorKeyId) {
            this.tmpDoorKeyId = tmpDoorKeyId;
        }

        public void setTmpDoorKeyName(String tmpDoorKeyName) {
            this.tmpDoorKeyName = tmpDoorKeyName;
        }

        public void setPeriodFr(String periodFr) {
            this.periodFr = periodFr;
        }

        public void setPeriodTo(String periodTo) {
            this.periodTo = periodTo;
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

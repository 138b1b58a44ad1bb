/*
 * Describes the call that changes one user's permissions on one door. targetUserId picks the user
 * and doorId picks the door. Unlike the other update requests here, every non-token field is a
 * boxed type or a String, so a field that is never set stays null instead of becoming 0. Response
 * carries only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateDoorPermission {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * Long and Integer are used instead of primitives so that unset fields remain null. With
         * Gson's default settings, null fields are left out of the JSON.
         */
        @SerializedName("doorId")
        private Long doorId;
        @SerializedName("targetUserId")
        private Long targetUserId;
        @SerializedName("permOption")
        private Integer permOption;
        @SerializedName("userType")
        private Integer userType;
        /**
         * accessWeek, periodFr and periodTo are passed through as Strings, and this class does not
         * check their format or that periodFr comes before periodTo.
         */
        @SerializedName("accessWeek")
        private String accessWeek;
        @SerializedName("periodFr")
        private String periodFr;
        @SerializedName("periodTo")
        private String periodTo;
        @SerializedName("allowedTime")
        private Integer allowedTime;
        @SerializedName("userActivation")
        private Integer userActivation;
        @SerializedName("doorActLogConfig")
        private Integer doorActLogConfig;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(Long doorId) {
            this.doorId = doorId;
        }

        public void setTargetUserId(Long targetUserId) { this.targetUserId = targetUserId; }

        public void setPermOption(Integer permOption) { this.permOption = permOption; }

        public void setUserType(Integer userType) { this.userType = userType; }

        public void setAccessWeek(String accessWeek) { this.accessWeek = accessWeek; }

        public void setPeriodFr(String periodFr) { this.periodFr = periodFr; }

        public void setPeriodTo(String periodTo) { this.periodTo = periodTo; }

        /**
         * The setters store boxed values as given, so passing null clears a field that was set
         * earlier.
         */
        public void setAllowedTime(Integer allowedTime) { this.allowedTime = allowedTime; }

        public void setUserActivation(Integer userActivation) { this.userActivation = userActivation; }

        public void setDoorActLogConfig(Integer doorActLogConfig) { this.doorActLogConfig = doorActLogConfig; }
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

/*
 * Describes the call that updates the signed-in user's own profile. It covers the password, name,
 * gender, age, agreement mask, language code, profile URL and phone details. The numeric fields
 * are Integer rather than int, so each one can stay null when it is not set. Strings that are not
 * set also stay null. Response carries only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateMyUserInfo {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        /**
         * The password is stored and serialized exactly as given, and this class does not
         * transform it.
         */
        @SerializedName("password")
        private String password;
        @SerializedName("name")
        private String name;
        /**
         * gender, age, agreementMask and phoneLocNum are boxed. With Gson's default settings, a
         * null value here leaves its key out of the JSON instead of sending 0.
         */
        @SerializedName("gender")
        private Integer gender;
        @SerializedName("age")
        private Integer age;
        @SerializedName("agreementMask")
        private Integer agreementMask;
        @SerializedName("languageCode")
        private String languageCode;
        @SerializedName("profileUrl")
        private String profileUrl;
        /**
         * phoneNum, phoneLocNum and phoneSignature are independent fields. This class does not
         * require them to be set together.
         */
        @SerializedName("phoneNum")
        private String phoneNum;
        @SerializedName("phoneLocNum")
        private Integer phoneLocNum;
        @SerializedName("phoneSignature")
        private String phoneSignature;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGender(Integer gender) {
            this.gender = gender;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public void setAgreementMask(Integer agreementMask) {
            this.agreementMask = agreementMask;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setPhoneLocNum(Integer phoneLocNum) {
            this.phoneLocNum = phoneLocNum;
        }

        public void setPhoneSignature(String phoneSignature) {
            this.phoneSignature = phoneSignature;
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

/*
 * Describes the call that saves the app's settings: fingerprint use, a favourite door,
 * notifications, the notification-bar widget and its colour, and smart NFC. Every setting field is
 * a primitive int or long, so the serialized Request always carries all of them. Any setting whose
 * setter was not called goes out as 0. Response reports only the result code and the API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppConfig {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("useFingerprint")
        private int useFingerprint;
        /**
         * A primitive long, so the door id is sent as 0 unless setFavDoorId is called.
         */
        @SerializedName("favDoorId")
        private long favDoorId;
        @SerializedName("useNoti")
        private int useNoti;
        /**
         * These four fields are package-private rather than private. Code in this package can
         * therefore assign them directly, and Gson serializes them the same way as the private
         * ones.
         */
        @SerializedName("useNotiBarWidget")
        int useNotiBarWidget;
        @SerializedName("useSmartNfc")
        int useSmartNfc;
        @SerializedName("notiBarWidgetType")
        int notiBarWidgetType;
        @SerializedName("notiBarWidgetBackColorType")
        int notiBarWidgetBackColorType;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUseFingerprint(int useFingerprint) {
            this.useFingerprint = useFingerprint;
        }

        public void setFavDoorId(long favDoorId) {
            this.favDoorId = favDoorId;
        }

        public void setUseNoti(int useNoti) {
            this.useNoti = useNoti;
        }

        public void setNotiBarWidgetBackColorType(int notiBarWidgetBackColorType) { this.notiBarWidgetBackColorType = notiBarWidgetBackColorType; }

        /**
         * Writes the notiBarWidgetType field, whose JSON key is notiBarWidgetType.
         */
        public void setNotibarWidgetType(int notiBarWidgetType) { this.notiBarWidgetType = notiBarWidgetType; }

        public void setUseNotiBarWidget(int useNotiBarWidget) {this.useNotiBarWidget = useNotiBarWidget; }

        public void setUseSmartNfc(int useSmartNfc) {this.useSmartNfc = useSmartNfc; }
    }

    /**
     * Response has no setters, so its fields are filled only when Gson deserializes the reply.
     */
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

/*
 * Describes the call that saves settings for one door: a smart-open group and a magic-touch group.
 * Each group has an enable flag, a sensitivity, a range, a duration and a notify value. doorId
 * picks the door. Every setting is a primitive int, so the request always sends all ten, and any
 * setting whose setter was not called goes out as 0. Response reports only the result code and the
 * API name.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.type.ResultType;

public class UpdateAppConfigForDoor {
    public static class Request {
        @SerializedName("userToken")
        private String userToken;
        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("doorId")
        private long doorId;
        /**
         * The setting fields from here down are package-private, so code in this package can also
         * assign them without the setters.
         */
        @SerializedName("useSmartOpen")
        int useSmartOpen;
        @SerializedName("smartOpenSensitivity")
        int smartOpenSensitivity;
        /**
         * The JSON key is smartOpenRange, while the field and its setter are named smartOpenRage.
         * Only the annotation decides the key that is sent.
         */
        @SerializedName("smartOpenRange")
        int smartOpenRage;
        @SerializedName("smartOpenDuration")
        int smartOpenDuration;
        @SerializedName("smartOpenNotify")
        int smartOpenNotify;
        /**
         * The magic-touch fields follow the same five-part pattern as the smart-open fields above,
         * under their own JSON keys.
         */
        @SerializedName("useMagicTouch")
        int useMagicTouch;
        @SerializedName("magicTouchSensitivity")
        int magicTouchSensitivity;
        @SerializedName("magicTouchRange")
        int magicTouchRange;
        @SerializedName("magicTouchDuration")
        int magicTouchDuration;
        @SerializedName("magicTouchNotify")
        int magicTouchNotify;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setDoorId(long doorId) { this.doorId = doorId; }

        public void setUseSmartOpen(int useSmartOpen) { this.useSmartOpen = useSmartOpen; }

        public void setSmartOpenDuration(int smartOpenDuration) { this.smartOpenDuration = smartOpenDuration; }

        public void setSmartOpenNotify(int smartOpenNotify) { this.smartOpenNotify = smartOpenNotify; }

        /**
         * Writes the value that Gson sends under the key smartOpenRange.
         */
        public void setSmartOpenRage(int smartOpenRage) { this.smartOpenRage = smartOpenRage; }

        public void setSmartOpenSensitivity(int smartOpenSensitivity) { this.smartOpenSensitivity = smartOpenSensitivity; }

        public void setUseMagicTouch(int useMagicTouch) { this.useMagicTouch = useMagicTouch; }

        public void setMagicTouchDuration(int magicTouchDuration) { this.magicTouchDuration = magicTouchDuration; }

        public void setMagicTouchNotify(int magicTouchNotify) { this.magicTouchNotify = magicTouchNotify; }

        public void setMagicTouchRange(int magicTouchRange) { this.magicTouchRange = magicTouchRange; }

        public void setMagicTouchSensitivity(int magicTouchSensitivity) { this.magicTouchSensitivity = magicTouchSensitivity; }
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

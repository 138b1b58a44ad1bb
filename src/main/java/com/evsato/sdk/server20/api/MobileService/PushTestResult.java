/*
 * Carries a push-test result report as a Gson-serialized Request. Response declares no fields, so
 * any JSON reply maps to an empty object and nothing from the reply is read back. The setters are
 * the only way to fill Request, and int or long fields left unset are sent as 0.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.google.gson.annotations.SerializedName;

//PushTestResult 푸시테스트 결과 전송
public class PushTestResult {
    public static class Request {

        /** Push Message ID */
        @SerializedName("msgUid")
        private long msgUid;

        /**
         *
         사용자 앱 버전
         */
        @SerializedName("appVer")
        private String appVer;

        @SerializedName("extData")
        private String extData;

        /** 모바일 단말기(폰) 종류 */
        @SerializedName("os")
        private int os;

        /** OS 버전 */
        @SerializedName("osVer")
        private String osVer;

        /**
         *
         단말기 모델명
         */
        @SerializedName("tModel")
        private String tModel;

        /** 제조업체명 */
        @SerializedName("tVendor")
        private String tVendor;

        public void setMsgUid(long msgUid) {
            this.msgUid = msgUid;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setExtData(String extData) {
            this.extData = extData;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public void settModel(String tModel) {
            this.tModel = tModel;
        }

        public void settVendor(String tVendor) {
            this.tVendor = tVendor;
        }
    }

    /**
     * Empty body: every key in the reply has no matching field, so Gson skips it.
     */
    public static class Response {
    }
}

/*
 * Holds app and device details for an update: app version, device token, OS version, device
 * manufacturer and model. Every field starts as an empty string rather than null, so an unset
 * value reads back as "" until a setter replaces it. The setters store whatever they are given,
 * null included.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateAppInfoData implements Serializable {
    private String appVer = "";
    private String deviceToken = "";
    private String osVer = "";
    /**
     * 장치 제조사명
     */
    private String deviceManuf = "";
    /**
     * 장치 모델명
     */
    private String deviceModel = "";

    public String getAppVer() {
        return appVer;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getOsVer() {
        return osVer;
    }

    /**
     * Returns deviceManuf under the name gettManuf. Bean-style tools therefore derive the property
     * name from the method, not from the field.
     */
    public String gettManuf() {
        return deviceManuf;
    }

    public String gettModel() {
        return deviceModel;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void settManuf(String deviceManuf) {
        this.deviceManuf = deviceManuf;
    }

    public void settModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}

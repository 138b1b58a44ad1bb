/*
 * Plain holder for push test details: app and OS versions, extra data, a message uid, an int OS
 * code, and a device model and vendor. Unlike most classes in this package, it does not implement
 * Serializable. Every member copies a value in or out unchanged.
 */
package com.evsato.sdk.server20.data;

public class PushTestData {
    private String appVer;
    private String extData;
    private long msgUid;
    private int os;
    private String deviceModel;
    private String deviceVendor;

    public String getAppVer() {
        return appVer;
    }

    public String getExtData() {
        return extData;
    }

    public long getMsgUid() {
        return msgUid;
    }

    public int getOs() {
        return os;
    }

    public String getOsVer() {
        return osVer;
    }

    /**
     * Returns deviceModel under the name gettModel. Bean-style tools therefore see a property
     * derived from the method name, not from the field name.
     */
    public String gettModel() {
        return deviceModel;
    }

    public String gettVendor() {
        return deviceVendor;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void settModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void settVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    /**
     * Declared after the methods, but it is an ordinary field. It reads null until setOsVer runs.
     */
    private String osVer;
}

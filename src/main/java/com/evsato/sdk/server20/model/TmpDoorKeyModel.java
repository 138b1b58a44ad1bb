/*
 * Holds one temporary door key as filled by Gson, with plain accessors except the period getters,
 * which cut the millisecond count out of a "/Date(...)/" string. eKey and bleMac come back raw
 * here, with no hex or colon formatting. getPeriodFrSrc and getPeriodToSrc return the unparsed
 * strings.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TmpDoorKeyModel implements Serializable {
    @SerializedName(value="tmpDoorKeyId")
    private long tmpDoorKeyId;
    @SerializedName(value="tmpDoorKeyName")
    private String tmpDoorKeyName;
    @SerializedName(value="authCode")
    private String authCode;
    @SerializedName(value="doorId")
    private long doorId;
    @SerializedName(value="doorName")
    private String doorName;
    @SerializedName(value="periodFr")
    private String periodFr;
    @SerializedName(value="periodTo")
    private String periodTo;
    @SerializedName(value="eKey")
    private long eKey;
    @SerializedName(value="bleMac")
    private String bleMac;
    @SerializedName(value="moduleDesc")
    private long moduleDesc;
    @SerializedName(value="doorLockModel")
    private String doorLockModel;

    public String getAuthCode() {
        return authCode;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorLockModel() {
        return doorLockModel;
    }

    public String getDoorName() {
        return doorName;
    }

    public long getModuleDesc() {
        return moduleDesc;
    }

    public long getPeriodFr() {
        // The number ends at the first "+" when one follows index 0, else at ")". So
        // "/Date(1600000000000+0900)/" gives 1600000000000, and "/Date(1600000000000)/" gives the
        // same. Only "+" is cut this way, and with no "(" the start falls to index 0.
        int end = periodFr.indexOf("+")>0?periodFr.indexOf("+"):periodFr.indexOf(")");
        String date = periodFr.substring(periodFr.indexOf("(")+1, end);
        // substring never returns null, so the null test never fires. "()" yields "" and -1, and a
        // null periodFr throws before this line.
        return (date==null || date.equals("")) ? -1 : Long.valueOf(date);
    }

    public String getPeriodFrSrc() {
        return periodFr;
    }

    public long getPeriodTo() {
        // Same parsing as getPeriodFr, applied to periodTo.
        int end = periodTo.indexOf("+")>0?periodTo.indexOf("+"):periodTo.indexOf(")");
        String date = periodTo.substring(periodTo.indexOf("(")+1, end);
        return (date==null || date.equals("")) ? -1 : Long.valueOf(date);
    }

    public String getPeriodToSrc() {
        return periodTo;
    }

    public long getTmpDoorKeyId() {
        return tmpDoorKeyId;
    }

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }

    /**
     * Returns bleMac as stored, without the colons that PermissionRelatedDataModel.getBleMac adds.
     */
    public String geteBleMac() {
        return bleMac;
    }

    /**
     * Returns the raw long; no hex conversion is applied here.
     */
    public long geteKey() {
        return eKey;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorLockModel(String doorLockModel) {
        this.doorLockModel = doorLockModel;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setModuleDesc(long moduleDesc) {
        this.moduleDesc = moduleDesc;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void setTmpDoorKeyId(long tmpDoorKeyId) {
        this.tmpDoorKeyId = tmpDoorKeyId;
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }

    public void seteBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void seteKey(long eKey) {
        this.eKey = eKey;
    }
}

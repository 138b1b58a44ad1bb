/*
 * Describes a change to a user's permission on a door: the door and target user ids, plus optional
 * accessWeek, allowedTime, doorActLogConfig, permOption, userActivation, userType and a start and
 * end period. The optional values use boxed types or strings that start as null, so a field left
 * unset reads null rather than 0. The periods use the same "/Date(ms)/" text as the other request
 * classes: the Long setters build it, getPeriodFr and getPeriodTo parse the millisecond digits
 * back, and the Src getters return the raw text.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.util.Locale;

public class UpdateDoorPermissionData implements Serializable {
    private String accessWeek = null;
    /**
     * Integer rather than int, so an untouched allowedTime stays null. The same holds for the
     * other Integer fields.
     */
    private Integer allowedTime = null;
    private Integer doorActLogConfig = null;
    private long doorId;
    private String periodFrSrc = null;
    private String periodToSrc = null;
    private Integer permOption = null;
    /**
     * A primitive, so it reads 0 until setTargetUserId runs.
     */
    private long targetUserId;
    private Integer userActivation = null;
    private Integer userType = null;

    public String getAccessWeek() {
        return accessWeek;
    }

    public Integer getAllowedTime() {
        return allowedTime;
    }

    public Integer getDoorActLogConfig() {
        return doorActLogConfig;
    }

    public long getDoorId() {
        return doorId;
    }

    /**
     * Throws NullPointerException while periodFrSrc still has its default null. Otherwise it
     * returns the epoch-ms digits after "(", ending at "+" when a "+" appears after index 0, else
     * at ")". Returns -1 when those digits are empty.
     */
    public long getPeriodFr() {
        int startIndex = 0;
        int lastIndex = 0;
        // A "+" at index 0 fails this test and falls to the ")" branch. For "/Date(7200000+0000)/"
        // the "+" is past index 0, so the slice is "7200000".
        if (periodFrSrc.indexOf("+") > 0) {
            startIndex = periodFrSrc.indexOf("(") + 1;
            lastIndex = periodFrSrc.indexOf("+");
        } else {
            startIndex = periodFrSrc.indexOf("(") + 1;
            lastIndex = periodFrSrc.indexOf(")");
        }

        String date = periodFrSrc.substring(startIndex, lastIndex);
        if (date == null || date.equals("")) {
            return -1;
        }
        // Non-numeric digits throw NumberFormatException. A leading minus is accepted, so negative
        // epochs pass through unchanged.
        return Long.valueOf(date);
    }

    public String getPeriodFrSrc() {
        return periodFrSrc;
    }

    /**
     * Applies the same parse to periodToSrc. It also throws NullPointerException while periodToSrc
     * still holds its default null, and it returns -1 for empty digits.
     */
    public long getPeriodTo() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodToSrc.indexOf("+") > 0) {
            startIndex = periodToSrc.indexOf("(") + 1;
            lastIndex = periodToSrc.indexOf("+");
        } else {
            startIndex = periodToSrc.indexOf("(") + 1;
            lastIndex = periodToSrc.indexOf(")");
        }
        String date = periodToSrc.substring(startIndex, lastIndex);
        if (date == null || date.equals("")) {
            return -1;
        }
        return Long.valueOf(date);
    }

    public String getPeriodToSrc() {
        return periodToSrc;
    }

    public Integer getPermOption() {
        return permOption;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public Integer getUserActivation() {
        return userActivation;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public void setAllowedTime(Integer allowedTime) {
        this.allowedTime = allowedTime;
    }

    public void setDoorActLogConfig(Integer doorActLogConfig) {
        this.doorActLogConfig = doorActLogConfig;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    /**
     * Stores the text unchecked, so any error surfaces only when getPeriodFr parses it.
     */
    public void setPeriodFr(String periodFr) {
        this.periodFrSrc = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodToSrc = periodTo;
    }

    public void setPermOption(Integer permOption) {
        this.permOption = permOption;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUserActivation(Integer userActivation) {
        this.userActivation = userActivation;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * Builds "/Date(ms)/" with Locale.US. For example, 7200000L becomes "/Date(7200000)/", which
     * getPeriodFr returns as 7200000.
     */
    public void setPeriodFr(Long date) {
        this.periodFrSrc = String.format(Locale.US, "/Date(%d)/", date);
    }

    public void setPeriodTo(Long date) {
        this.periodToSrc = String.format(Locale.US, "/Date(%d)/", date);
    }
}

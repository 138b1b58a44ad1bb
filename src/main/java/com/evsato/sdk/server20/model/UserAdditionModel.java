/*
 * Holds one record of a user added to a door, as filled by Gson. It carries phone and email
 * fields, an accessWeek string, an access period, a registration date and the id of the user who
 * did the adding. Every accessor is plain except getPeriodFr and getPeriodTo, which parse the
 * millisecond count out of the "/Date(...)/" period strings.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAdditionModel implements Serializable {
    /**
     * Set only through Gson or setSeq; no code here generates or checks it.
     */
    @SerializedName(value = "seq")
    private long seq;
    @SerializedName(value = "doorId")
    private long doorId;
    @SerializedName(value = "userType")
    private int userType;
    @SerializedName(value = "phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName(value = "phoneNum")
    private String phoneNum;
    @SerializedName(value = "email")
    private String email;
    @SerializedName(value = "periodFr")
    private String periodFr;
    @SerializedName(value = "periodTo")
    private String periodTo;
    @SerializedName(value = "accessWeek")
    private String accessWeek;
    /**
     * regDate stays a raw string; nothing here parses it, unlike the period fields.
     */
    @SerializedName(value = "regDate")
    private String regDate;
    @SerializedName(value = "userIdWhoAdd")
    private long userIdWhoAdd;

    public String getAccessWeek() {
        return accessWeek;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getEmail() {
        return email;
    }

    public long getPeriodFr() {
        // Cuts the number between "(" and the first "+" past index 0, or ")" when there is no "+",
        // so "/Date(1600000000000+0900)/" gives 1600000000000. "()" gives "" and thus -1. A null
        // periodFr throws NullPointerException, and leftover text that is not a number makes
        // Long.valueOf throw.
        int end = periodFr.indexOf("+") > 0 ? periodFr.indexOf("+") : periodFr.indexOf(")");
        String date = periodFr.substring(periodFr.indexOf("(") + 1, end);
        return date.equals("") ? -1 : Long.valueOf(date);
    }

    public long getPeriodTo() {
        // Same parsing as getPeriodFr, on periodTo.
        int end = periodTo.indexOf("+") > 0 ? periodTo.indexOf("+") : periodTo.indexOf(")");
        String date = periodTo.substring(periodTo.indexOf("(") + 1, end);
        return date.equals("") ? -1 : Long.valueOf(date);
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getRegDate() {
        return regDate;
    }

    public long getSeq() {
        return seq;
    }

    public long getUserIdWhoAdd() {
        return userIdWhoAdd;
    }

    public int getUserType() {
        return userType;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void setPhoneLocalNum(int phoneLocalNum) {
        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setUserIdWhoAdd(long userIdWhoAdd) {
        this.userIdWhoAdd = userIdWhoAdd;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}

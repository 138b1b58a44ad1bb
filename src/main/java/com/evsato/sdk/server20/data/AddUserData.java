/*
 * Holds the fields for adding a user's access to a door: an email, a phone number and its
 * phoneLocNum, a door id, a user type, an allowed time, accessWeek and a from/to period. The
 * period fields are kept as text in the form "/Date(ms)/". The Long setters build that text. The
 * date and time getters slice the digits back out and format them with a new SimpleDateFormat on
 * each call, in the default time zone. The String setters store their input as given, so the
 * parsing getters rely on the caller's text having ")" or a "+" after index 0 to end the digits.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AddUserData implements Serializable {
    private String email;

    private int phoneLocNum;

    private String phoneNum;

    private String accessWeek;

    /**
     * Raw period start text. It is null until a setter runs, and both getPeriodFrDate and
     * getPeriodFrTime throw NullPointerException while it is null.
     */
    private String periodFr;
    private long doorId;
    private int userType;
    private int allowedTime;
    /**
     * Raw period end text, read by getPeriodToDate and getPeriodToTime. Like periodFr, it is null
     * until set.
     */
    private String periodTo;

    public String getAccessWeek() {
        return accessWeek;
    }

    public int getAllowedTime() {
        return allowedTime;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getEmail() {
        return email;
    }

    public String getPeriodFr() {
        return periodFr;
    }

    /**
     * Takes the digits after "(". They end at "+" when a "+" appears after index 0; otherwise they
     * end at ")". The digits are read as epoch milliseconds and shown in the default time zone.
     * For example, "/Date(0)/" gives "1970-01-01" in UTC. A "+" at index 0 does not count. A null
     * period, a missing marker or non-numeric digits throws.
     */
    public String getPeriodFrDate() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodFr.indexOf("+") > 0) {
            startIndex = periodFr.indexOf("(") + 1;
            lastIndex = periodFr.indexOf("+");
        } else {
            startIndex = periodFr.indexOf("(") + 1;
            lastIndex = periodFr.indexOf(")");
        }
        String date = periodFr.substring(startIndex, lastIndex);
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String to = transFormat.format(Long.valueOf(date));
        return to;
    }

    /**
     * Uses the same slicing as getPeriodFrDate but formats as 24-hour "HH:mm". For example,
     * "/Date(3600000)/" gives "01:00" when the default zone is UTC. Digits after a "+" past index
     * 0 are cut off, so they do not shift the result.
     */
    public String getPeriodFrTime() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodFr.indexOf("+") > 0) {
            startIndex = periodFr.indexOf("(") + 1;
            lastIndex = periodFr.indexOf("+");
        } else {
            startIndex = periodFr.indexOf("(") + 1;
            lastIndex = periodFr.indexOf(")");
        }
        String date = periodFr.substring(startIndex, lastIndex);
        SimpleDateFormat transFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String to = transFormat.format(Long.valueOf(date));
        return to;
    }

    public String getPeriodTo() {
        return periodTo;
    }

    /**
     * Mirrors getPeriodFrDate on periodTo. For "/Date(86400000+0900)/" the "+" is past index 0, so
     * the digits end there and 86400000 ms formats as "1970-01-02" in UTC.
     */
    public String getPeriodToDate() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodTo.indexOf("+") > 0) {
            startIndex = periodTo.indexOf("(") + 1;
            lastIndex = periodTo.indexOf("+");
        } else {
            startIndex = periodTo.indexOf("(") + 1;
            lastIndex = periodTo.indexOf(")");
        }
        String date = periodTo.substring(startIndex, lastIndex);
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String to = transFormat.format(Long.valueOf(date));
        return to;
    }

    /**
     * Gives the time of day of periodTo as "HH:mm" in the default zone. It throws when periodTo is
     * null, or when it has neither ")" nor a "+" past index 0, because substring then gets an end
     * index of -1.
     */
    public String getPeriodToTime() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodTo.indexOf("+") > 0) {
            startIndex = periodTo.indexOf("(") + 1;
            lastIndex = periodTo.indexOf("+");
        } else {
            startIndex = periodTo.indexOf("(") + 1;
            lastIndex = periodTo.indexOf(")");
        }
        String date = periodTo.substring(startIndex, lastIndex);
        SimpleDateFormat transFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String to = transFormat.format(Long.valueOf(date));
        return to;
    }

    public int getPhoneLocNum() {
        return phoneLocNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getUserType() {
        return userType;
    }

    public void setAccessWeek(String accessWeek) {
        this.accessWeek = accessWeek;
    }

    public void setAllowedTime(int allowedTime) {
        this.allowedTime = allowedTime;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Unlike the Long overload, this stores the text unchecked, so a badly shaped value only fails
     * later, when a period getter parses it.
     */
    public void setPeriodFr(String periodFr) {
        this.periodFr = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodTo = periodTo;
    }

    public void setPhoneLocNum(int phoneLocNum) {
        this.phoneLocNum = phoneLocNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Wraps epoch milliseconds as "/Date(ms)/", using Locale.US so the digits stay ASCII; 0L gives
     * "/Date(0)/". A null Long formats as "null", which Long.valueOf in the getters then rejects
     * with NumberFormatException.
     */
    public void setPeriodFr(Long date) {
        this.periodFr = String.format(Locale.US, "/Date(%d)/", date);
    }

    /**
     * Does the same wrapping for the period end, which getPeriodToDate and getPeriodToTime read
     * back.
     */
    public void setPeriodTo(Long date) {
        this.periodTo = String.format(Locale.US, "/Date(%d)/", date);
    }

}

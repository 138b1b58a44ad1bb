/*
 * Holds a temporary door key request: a door id, a key name, and a start and end period. The
 * periods are stored as raw "/Date(ms)/" text in periodFrSrc and periodToSrc. The Long setters
 * build that text, and getPeriodFr and getPeriodTo parse the millisecond digits back into a long.
 * The Src getters return the text exactly as stored.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;
import java.util.Locale;

public class RegisterTmpDoorKeyData implements Serializable {

    private long doorId;
    /**
     * Null until a setter runs, and getPeriodFr throws NullPointerException while it is null.
     */
    private String periodFrSrc;
    private String periodToSrc;
    private String tmpDoorKeyName;

    public long getDoorId() {
        return doorId;
    }

    /**
     * Returns the digits after "(", ending at "+" if a "+" appears after index 0, otherwise at
     * ")". Empty digits, as in "/Date()/", return -1. A null source or a missing marker throws.
     */
    public long getPeriodFr() {
        int startIndex = 0;
        int lastIndex = 0;
        if (periodFrSrc.indexOf("+") > 0) {
            startIndex = periodFrSrc.indexOf("(") + 1;
            lastIndex = periodFrSrc.indexOf("+");
        } else {
            startIndex = periodFrSrc.indexOf("(") + 1;
            lastIndex = periodFrSrc.indexOf(")");
        }

        String date = periodFrSrc.substring(startIndex, lastIndex);
        // Non-numeric text such as "/Date(abc)/" passes this check and then throws
        // NumberFormatException in Long.valueOf below.
        if (date == null || date.equals("")) {
            return -1;
        }
        // Long.valueOf accepts a leading minus, so "/Date(-5000)/" returns -5000. An offset after
        // a "+" past index 0 is dropped, so "/Date(5000+0900)/" returns 5000.
        return Long.valueOf(date);
    }

    public String getPeriodFrSrc() {
        return periodFrSrc;
    }

    /**
     * Applies the same parse as getPeriodFr to periodToSrc. Empty digits give the same -1, and
     * null or non-numeric text throws the same way.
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

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    /**
     * Stores the text unchanged. It is only checked when getPeriodFr parses it.
     */
    public void setPeriodFr(String periodFr) {
        this.periodFrSrc = periodFr;
    }

    public void setPeriodTo(String periodTo) {
        this.periodToSrc = periodTo;
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }

    /**
     * Builds "/Date(ms)/" with Locale.US digits; for 1500L, getPeriodFr then returns 1500.
     */
    public void setPeriodFr(Long date) {
        this.periodFrSrc = String.format(Locale.US, "/Date(%d)/", date);
    }

    public void setPeriodTo(Long date) {
        this.periodToSrc = String.format(Locale.US, "/Date(%d)/", date);
    }
}

/*
 * Holds one temporary door key: its id, name, auth code and a validity window stored as epoch
 * milliseconds. The period getters format those milliseconds as "yyyy-MM-dd HH:mm" text for
 * display, while the Src getters return the raw values unchanged.
 */
package com.quavolio.unicor.adapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserMgtTempUserListItem {

    private long tmpDoorKeyId;
    private String tmpDoorKeyName;
    private String authCode;
    private long periodFrMillis;
    private long periodToMillis;

    public String getAuthCode() {
        return authCode;
    }

    public String getPeriodFr() {
        // A new formatter is built on each call, using the default locale and time zone; for
        // example, 0 millis in a UTC zone reads "1970-01-01 00:00".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return formatter.format(periodFrMillis);
    }
    public long getPeriodFrSrc() {
        return periodFrMillis;
    }

    public String getPeriodTo() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return formatter.format(periodToMillis);
    }
    public long getPeriodToSrc() {
        return periodToMillis;
    }

    public long getTmpDoorKeyId() {
        return tmpDoorKeyId;
    }

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Expects epoch milliseconds, which getPeriodFr formats and getPeriodFrSrc returns as is.
     */
    public void setPeriodFr(long periodFr) {
        this.periodFrMillis = periodFr;
    }

    public void setPeriodTo(long periodTo) {
        this.periodToMillis = periodTo;
    }

    public void setTmpDoorKeyId(long tmpDoorKeyId) {
        this.tmpDoorKeyId = tmpDoorKeyId;
    }

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }
}

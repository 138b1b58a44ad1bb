/*
 * Holds a temporary user's id, name and auth code, plus a validity window stored as two
 * millisecond-since-epoch values, and formats each end of that window for display. Both text
 * methods use the same 24-hour pattern with the default locale and time zone.
 */
package com.quavolio.evsato.door;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TempUser {

    private long id;
    private String name;
    private String authCode;
    private long startTime;
    private long endTime;

    public String getAuthCode() {
        return authCode;
    }

    public String getStartText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // DateFormat.format accepts a Number and treats it as milliseconds since the epoch. A
        // startTime of 0 is therefore the epoch instant, shown in the default time zone.
        String text = format.format(startTime);
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getEndText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Applies the same conversion as getStartText to the end of the window.
        String text = format.format(endTime);
        return text;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

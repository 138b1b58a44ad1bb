/*
 * Holds one access history entry and formats its timestamp for display. Date and time strings are
 * built on each call in the default locale, and isToday compares the entry's date with the current
 * date.
 */
package com.quavolio.unicor.adapter;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryListItem {
    private long seqNo = 0;
    private Bitmap profileBmp = null;
    private String action = null;
    private String userName = null;
    private Date timestamp = null;

    public HistoryListItem(long seqNo, Bitmap profileBmp, String action, String userName, Date timestamp) {
        this.seqNo = seqNo;
        this.profileBmp = profileBmp;
        this.action = action;
        this.userName = userName;
        this.timestamp = timestamp;
    }

    public String getAction() {
        return action;
    }

    public String getEventDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );
        return format.format(timestamp);
    }

    public String getEventTime() {
        // The a pattern is the AM/PM marker and hh is a 12-hour hour, so 14:05 shows as PM 02:05
        // in an English locale.
        SimpleDateFormat format = new SimpleDateFormat("a hh:mm", Locale.getDefault() );
        return format.format(timestamp);
    }

    public Bitmap getProfileBmp() {
        return profileBmp;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isToday() {
        boolean flag = false;
        // The two dates are compared as formatted date strings, so the time of day is ignored and
        // any time on the same day in the default time zone counts as today.
        DateFormat df = SimpleDateFormat.getDateInstance();
        Date today = new Date(System.currentTimeMillis());

        if( df.format(this.timestamp).equals( df.format(today) ) ) {
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }
}

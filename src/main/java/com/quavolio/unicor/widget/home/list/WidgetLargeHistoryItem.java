/*
 * Row model for the large widget's history list. WidgetLargeHistoryProvider builds one from each
 * log entry, passing an already rounded or null profile bitmap, the action text to display, the
 * user name and the event date.
 */
package com.quavolio.unicor.widget.home.list;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetLargeHistoryItem implements Serializable {

    private long seqNo;
    private Bitmap profileBmp;
    private String action;
    private String userName;
    private Date eventDate;

    public WidgetLargeHistoryItem(long seqNo, Bitmap profileBmp, String action, String userName, Date eventDate){
        this.seqNo = seqNo;
        this.profileBmp = profileBmp;
        this.action = action;
        this.userName = userName;
        this.eventDate = eventDate;
    }

    public String getAction() {
        return action;
    }

    /**
     * Date and time are formatted separately so that a row can hide the date for today's events.
     */
    public String getEventDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(eventDate);
    }

    public String getEventTime() {
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(eventDate);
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

    /**
     * Compares the medium-style date strings of the event and of now in the default locale, so any
     * time on the current local calendar day counts as today.
     */
    public boolean isToday(){
        DateFormat sdf = SimpleDateFormat.getDateInstance();
        Date currentTime = new Date(System.currentTimeMillis());
        String currentDate = sdf.format(eventDate);
        String todayDate = sdf.format(currentTime);
        if(currentDate.equals(todayDate))
            return true;
        return false;
    }

}

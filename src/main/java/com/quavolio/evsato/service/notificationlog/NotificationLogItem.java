/*
 * Holds one notification log row: id, icon, title, detail and a millisecond timestamp.
 * getFormattedTime turns that timestamp into display text.
 */
package com.quavolio.evsato.service.notificationlog;

import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationLogItem {

    private int id;
    private Drawable icon;
    private String title;
    private String detail;
    /**
     * Boxed, so it must be set before getTimestamp or getFormattedTime, which unbox or format it.
     */
    private Long timestamp;

    public NotificationLogItem() {

    }

    public long getTimestamp() {

        return this.timestamp;

    }

    // Shows only the time for today's entries, otherwise date and time
    public String getFormattedTime() {

        SimpleDateFormat dayFormat  = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm a");
        // The embedded newline puts the date and the time on separate lines.
        SimpleDateFormat timeFormat2 = new SimpleDateFormat("yyyy-MM-dd\nhh:mm a");

        Date currentTime = new Date(System.currentTimeMillis());

        // Compares calendar days in the default time zone by formatting both values as yyyyMMdd.
        // An entry from 09:30 today shows "09:30 AM", while the same time yesterday shows the
        // date, a line break, then the time.
        if(dayFormat.format(this.timestamp).equals(dayFormat.format(currentTime))) {

            return timeFormat1.format(this.timestamp);

        } else {

            return timeFormat2.format(this.timestamp);

        }

    }

    public Drawable getIcon() {

        return this.icon;

    }

    public int getId() {

        return this.id;

    }

    public String getDetail() {

        return this.detail;

    }

    public String getTitle() {

        return this.title;

    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIcon(Drawable icon) {

        this.icon = icon;

    }

    public void setId(int id) {

        this.id = id;

    }

    public void setDetail(String detail) {

        this.detail = detail;

    }

    public void setTitle(String title) {

        this.title = title;

    }

}

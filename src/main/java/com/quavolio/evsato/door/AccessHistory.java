package com.quavolio.evsato.door;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccessHistory {

    private long action;
    private Bitmap photo;
    private String action2;
    private String userName;
    private Date date;
    private String photoUrl;

    public AccessHistory(long action, Bitmap photo, String action2, String userName, Date date, String photoUrl) {
        this.action = action;
        this.photo = photo;
        this.action2 = action2;
        this.userName = userName;
        this.date = date;
        this.photoUrl = photoUrl;
    }

    /**
     * Returns the text field action2; the long field action is exposed through getId instead.
     */
    public String getAction() {
        return action2;
    }

    public String getDateText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public String getTimeText() {
        // 12-hour clock with the AM/PM marker first, so 14:05 prints as "PM 02:05" in an English
        // locale.
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(date);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getId() {
        return action;
    }

    public String getUserName() {
        return userName;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Compares calendar days only: both dates go through the default locale's date style in the
     * device time zone, so the time of day is ignored.
     */
    public boolean isToday() {
        DateFormat format = SimpleDateFormat.getDateInstance();

        Date now = new Date(System.currentTimeMillis());
        String dateString = format.format(date);
        String nowString = format.format(now);

        if (dateString.equals(nowString)) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Holds one door access record (id, photo bitmap, action text, user name, timestamp and photo URL)
 * and turns its timestamp into display strings. The constructor sets every field and there are no
 * setters, so a record does not change after creation. HistoryAdapter reads the URL, action, user
 * name, date text, time text and the today check to fill one row.
 */
package com.quavolio.evsato.door;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccessHistory {

    private long id;
    private Bitmap photo;
    private String action;
    private String userName;
    private Date date;
    private String photoUrl;

    public AccessHistory(long id, Bitmap photo, String action, String userName, Date date, String photoUrl) {
        this.id = id;
        this.photo = photo;
        this.action = action;
        this.userName = userName;
        this.date = date;
        this.photoUrl = photoUrl;
    }

    public String getAction() {
        return action;
    }

    public String getDateText() {
        // A new formatter is built on every call, so no formatter state is shared between calls or
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public String getTimeText() {
        // The "a" pattern puts the default locale's AM/PM marker first, followed by the 12-hour
        // hour and minutes, so a 14:05 timestamp shows as the PM marker and 02:05.
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(date);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats both the record's date and the current time in the default date style, which has no
     * time part, and compares the strings. The result is true when both fall on the same calendar
     * day in the default time zone and locale, so 09:00 and 23:50 on the same day match.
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

/*
 * Holds one notification log entry for display and turns its epoch-millisecond time into a short
 * label: only the clock time for entries from today, or the date and the time on a second line for
 * older entries.
 */
package com.quavolio.unicor.service.notificationlog;

import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListViewNotificationLogItem {
    /**
     * Database row id that the activity later uses to delete this entry.
     */
    private int  idx;
    private Drawable icon;
    private String titleStr;
    private String messageStr;
    /**
     * Epoch milliseconds, kept boxed, so getActionTime unboxes it on each read.
     */
    private Long actionTime;

    public long getActionTime() {
        return actionTime;
    }

    public String getActionTimeStr() {
        // Both days are formatted as yyyyMMdd in the default time zone and compared as strings.
        // For example, an entry at 14:05 today gives "02:05 PM", and one from an earlier day gives
        // its date, a newline, then the time; the AM/PM marker follows the default locale.
        String strDateFormat = "yyyyMMdd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat);
        Date currentTime = new Date(System.currentTimeMillis());
        String curTimestr = simpleDateFormat.format(currentTime);
        String getTimestr = simpleDateFormat.format(actionTime);

        if(getTimestr.equals(curTimestr)) {
            strDateFormat = "hh:mm a";
            return new SimpleDateFormat(strDateFormat).format(actionTime);
        }else{
            strDateFormat = "yyyy-MM-dd\nhh:mm a";
            return new SimpleDateFormat(strDateFormat).format(actionTime);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIdx() {
        return idx;
    }

    public String getMessage() {
        return messageStr;
    }

    public String getTitle() {
        return titleStr;
    }

    public void setActionTime(Long actionTime) {
        this.actionTime = actionTime;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMessageStr(String messageStr) {
        this.messageStr = messageStr;
    }

    public void setTitleStr(String message) {
        this.titleStr = message;
    }
}

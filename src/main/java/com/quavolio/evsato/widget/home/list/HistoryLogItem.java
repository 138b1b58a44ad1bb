/*
 * Holds one door access history row for the widget list: a sequence number, an optional profile
 * bitmap, an event label, a user name and an act time. The date text, time text and today check
 * are all computed on each call by formatting the stored act time in the device's default locale
 * and time zone.
 */
package com.quavolio.evsato.widget.home.list;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 출입이력
 */
public class HistoryLogItem implements Serializable {

    private long seq;                    //이력 SEQ
    private Bitmap profileImage;            //프로필 사진
    private String event;                //이벤트 명
    private String userName;            //사용자 이름
    private Date actTime;                //날짜

    public HistoryLogItem(long seq, Bitmap profileImage, String event, String userName, Date actTime)
    {
        this.seq = seq;
        this.profileImage = profileImage;
        this.event = event;
        this.userName = userName;
        this.actTime = actTime;
    }

    //이벤트 명
    public String getEvent() {
        return event;
    }

    //날짜
    public String getDateText() {
        // Formats the date part only, so two entries on the same day give the same text even when
        // their times differ.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(actTime);
    }

    //시간
    public String getTimeText() {
        // The pattern puts the AM/PM marker before a 12-hour clock, so 14:05 comes out as "PM
        // 02:05" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        return sdf.format(actTime);
    }

    //프로필 사진
    public Bitmap getProfileImage() {
        return profileImage;
    }

    public long getSeq() {
        return seq;
    }

    //사용자 이름
    public String getUserName() {
        return userName;
    }

    /**
     * 오늘 도어락 이력인지 체크
     *
     * @return : 오늘 이면 true ,아니면 false
     */
    public boolean isToday() {

        // Formats both today and the act time with the same default-locale date formatter and
        // compares the strings. Matching text means the same calendar day in the device's current
        // time zone, whatever the time of day.
        DateFormat df = SimpleDateFormat.getDateInstance();
        Date now = new Date(System.currentTimeMillis());
        String nowDateText = df.format(now);
        String historyDateText = df.format(actTime);
        if (historyDateText.equals(nowDateText)) {
            return true;
        } else {
            return false;
        }
    }

}

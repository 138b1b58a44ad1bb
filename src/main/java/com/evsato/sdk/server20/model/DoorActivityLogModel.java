/*
 * Holds one door activity log entry as sent by the server, with the time kept as raw text in
 * actTime. getActTimeDate turns that text into a Date by reading the digits between the first "("
 * and the first ")" as epoch milliseconds. It parses afresh on each call.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

//문열림 로그정보
public class DoorActivityLogModel implements Serializable {
    //로그 일련번호
    @SerializedName("seq")
    private long seq;
    //사용자 id
    @SerializedName("userId")
    private int userId;
    //도어 id
    @SerializedName("doorId")
    private long doorId;
    //액션유형
    @SerializedName("action")
    private int action;
    //도어락 블루투스 MAC
    @SerializedName("btMac")
    private String btMac;
    //로그 생성 시간
    @SerializedName("actTime")
    private String actTime;
    //로그를 발생시킨 사용자 이름
    @SerializedName("userName")
    private String userName;
    //도어이름
    @SerializedName("doorName")
    private String doorName;

    //Private methods
    //괄호 안의 밀리초 값을 Date로 변환
    private Date parseActTime(String actTime){
        int bi = actTime.indexOf("(");
        int ei = actTime.indexOf(")");
        // The span must be plain digits. "/Date(1000)/" gives 1000, while an offset inside the
        // parentheses, such as "1000+0900", makes Long.valueOf throw NumberFormatException.
        long dateLong = Long.valueOf(actTime.substring(bi+1, ei));
        // k is zero, so v equals the parsed milliseconds.
        long k = 0l;
        long v = dateLong + k;

        Date dt = new Date(v);
        return dt;
    }

    //Getter methods
    public String getActTime(){ return actTime; }
    /**
     * A null actTime throws NullPointerException here; getActTime returns the raw text without
     * parsing.
     */
    public Date getActTimeDate(){ return parseActTime(actTime); }
    public int getAction(){ return action; }
    public String getBtMac(){ return btMac; }
    public long getDoorId(){ return doorId; }
    public String getDoorName(){ return doorName; }
    public long getSeq(){ return seq; }
    /**
     * userId is an int here, while seq and doorId are longs.
     */
    public int getUserId(){ return userId; }
    public String getUserName(){ return userName; }

    //Setter methods
    public void setActTime(String actTime){ this.actTime = actTime; }
    public void setAction(int action){ this.action = action; }
    public void setBtMac(String btMac){ this.btMac = btMac; }
    public void setDoorId(long doorId){ this.doorId = doorId; }
    public void setDoorName(String doorName){ this.doorName = doorName; }
    public void setSeq(long seq){ this.seq = seq; }
    public void setUserId(int userId){ this.userId = userId; }
    public void setUserName(String userName){ this.userName = userName; }
}

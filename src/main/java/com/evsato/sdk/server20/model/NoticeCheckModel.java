/*
 * Records that a user checked a notice, holding the user id, the noticeId of a NoticeModel and the
 * check date as raw text. userId is a long here, while DoorActivityLogModel holds userId as an
 * int.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//공지사항 확인 모델
public class NoticeCheckModel implements Serializable {
    //사용자 id
    @SerializedName("userId")
    private long userId;
    //공지사항 id
    @SerializedName("noticeId")
    private long noticeId;
    //확인 날짜
    @SerializedName("regDate")
    private String regDate;

    //Getter methods
    public long getNoticeId(){ return noticeId; }
    public String getRegDate(){ return regDate; }
    public long getUserId(){ return userId; }

    //Setter methods
    public void setNoticeId(long noticeId){ this.noticeId = noticeId; }
    public void setRegDate(String regDate){ this.regDate = regDate; }
    public void setUserId(long userId){ this.userId = userId; }
}

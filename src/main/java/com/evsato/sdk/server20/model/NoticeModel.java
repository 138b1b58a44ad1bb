/*
 * Holds one notice with its id, title, body and registration date. The body arrives under the JSON
 * key "notice", and regDate stays as raw server text. noticeId is the value a NoticeCheckModel
 * refers to.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//공지사항 모델
public class NoticeModel implements Serializable {
    //공지사항 아이디
    @SerializedName("noticeId")
    private long noticeId;
    //공지사항 제목
    @SerializedName("title")
    private String title;
    //공지사항 내용
    @SerializedName("notice")
    private String notice;
    //등록된 날짜
    @SerializedName("regDate")
    private String regDate;

    //Getter methods
    public String getNotice(){ return notice; }
    public long getNoticeId(){ return noticeId; }
    public String getRegDate(){ return regDate; }
    public String getTitle(){ return title; }

    //Setter methods
    public void setNotice(String notice){ this.notice = notice; }
    public void setNoticeId(long noticeId){ this.noticeId = noticeId; }
    public void setRegDate(String regDate){ this.regDate = regDate; }
    public void setTitle(String title){ this.title =title; }
}

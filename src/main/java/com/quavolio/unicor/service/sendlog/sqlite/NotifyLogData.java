/*
 * Holds one NOTIFY_DATA_LOG row as filled by NotifyLogDBHelper.select, with one field for each
 * column in table order.
 */
package com.quavolio.unicor.service.sendlog.sqlite;

public class NotifyLogData {
    /**
     * Table key assigned by SQLite; passing it to NotifyLogDBHelper.delete removes this row.
     */
    private int idx;
    private long userId;
    private int msgType;
    /**
     * select sorts rows by this value, newest first.
     */
    private long msgTime;
    private String msgTitle;
    private String msgString;

    public int getIdx() {
        return idx;
    }

    public String getMsgString() {
        return msgString;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getUserId() {
        return userId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}

/*
 * Plain holder for one NOTIFY_DATA_LOG row, which NotifyLogDb.getAll fills column by column
 * through the setters.
 */
package com.quavolio.evsato.service.activitylog.database;

public class NotifyLogEntry {
   /**
    * The row's idx key, which can be passed to NotifyLogDb.deleteById or deleteRow.
    */
   private int id;
   /**
    * The value getAll sorts by, newest first.
    */
   private long msgTime;
   private String msgTitle;
   private int msgType;
   private long userId;

   /**
    * The message text as stored, already cut after the first ']' by NotifyLogDb.insert.
    */
   private String msgString;

   public int getId() {
      return this.id;
   }

   public String getMsgString() {
      return this.msgString;
   }

   public long getMsgTime() {
      return this.msgTime;
   }

   public String getMsgTitle() {
      return this.msgTitle;
   }

   public int getMsgType() {
      return this.msgType;
   }

   public long getUserId() {
      return this.userId;
   }

   public void setId(int id) {
      this.id = id;
   }

   public void setMsgString(String msgString) {
      this.msgString = msgString;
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

/*
 * Holds one door activity log entry: the action time as text, an int action code, a btMac string,
 * the door id and name, and a user name. Fields start at null or zero. They are read and written
 * only through the paired getters and setters, with no validation.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class PutDoorActivityLogData implements Serializable {

    /**
     * The time is kept as a string, and no format is checked or applied here.
     */
    private String actTime;
    private int action;
    private String btMac;
    private long doorId;
    private String doorName;
    private String userName;

    public String getActTime() {
        return actTime;
    }

    public int getAction() {
        return action;
    }

    public String getBtMac() {
        return btMac;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getUserName() {
        return userName;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

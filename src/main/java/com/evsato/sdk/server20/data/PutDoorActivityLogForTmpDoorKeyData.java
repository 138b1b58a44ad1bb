/*
 * Has the same shape as the door activity log entry, but carries tmpDoorKeyName in place of a user
 * name, alongside the action time text, action code, btMac, door id and door name. Values pass
 * through unchanged, and nothing is parsed or checked.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class PutDoorActivityLogForTmpDoorKeyData implements Serializable {
    /**
     * Free text. Any time format is up to the caller, as in the other log entry class.
     */
    private String actTime;
    private int action;
    private String btMac;
    private long doorId;
    private String doorName;
    /**
     * Stands where the other log entry has userName. It reads null until setTmpDoorKeyName runs.
     */
    private String tmpDoorKeyName;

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

    public String getTmpDoorKeyName() {
        return tmpDoorKeyName;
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

    public void setTmpDoorKeyName(String tmpDoorKeyName) {
        this.tmpDoorKeyName = tmpDoorKeyName;
    }
}

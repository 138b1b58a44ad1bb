/*
 * Holds a status snapshot for one door: the bridge, door and lock ids, whether it is connected, a
 * uTime stamp, and sensor, lock and battery states as raw ints. Unlike the other models, it is not
 * Serializable.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

//문 상태 모델
public class DoorStatusModel {
    //브릿지 Id
    @SerializedName("bridgeId")
    private long bridgeId;
    //도어 Id
    @SerializedName("doorId")
    private long doorId;
    //도어락 Id
    @SerializedName("doorLockId")
    private long doorLockId;
    //연결되었는지 여부
    @SerializedName("connected")
    private boolean connected;
    //타임스탬프
    @SerializedName("uTime")
    private long uTime;
    //센서 상태
    @SerializedName("sensorStatus")
    private int sensorStatus;
    //잠김상태
    @SerializedName("lockStatus")
    private int lockStatus;
    //배터리 상태
    @SerializedName("battStatus")
    private int battStatus;

    //Getter methods
    public int getBattStatus(){ return battStatus; }
    public long getBridgeId(){ return bridgeId; }
    public long getDoorId(){ return doorId; }
    public long getDoorLockId(){ return doorLockId; }
    public int getLockStatus(){ return lockStatus; }
    public int getSensorStatus(){ return sensorStatus; }
    /**
     * The accessors are named getuTime and setuTime; Gson maps the "uTime" key through the field
     * annotation, not through them.
     */
    public long getuTime(){ return  uTime; }
    /**
     * connected is a boolean, so a reply without the key reads as false.
     */
    public boolean isConnected(){ return connected;}

    //Setter methods
    public void setBattStatus(int battStatus){ this.battStatus = battStatus; }
    public void setBridgeId(long bridgeId){ this.bridgeId = bridgeId; }
    public void setConnected(boolean connected){ this.connected = connected; }
    public void setDoorId(long doorId){ this.doorId = doorId; }
    public void setDoorLockId(long doorLockId){ this.doorLockId = doorLockId; }
    public void setLockStatus(int lockStatus){ this.lockStatus = lockStatus; }
    public void setSensorStatus(int sensorStatus){ this.sensorStatus = sensorStatus; }
    public void setuTime(long uTime){ this.uTime = uTime; }
}

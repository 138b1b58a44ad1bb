/*
 * Describes a bridge by uid, serial number and name. DoorModel repeats the same three values as
 * bridgeUid, bridgeSerialNo and bridgeName for the bridge a door is linked to.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//브릿지 정보
public class BridgeModel implements Serializable {
    //브릿지 uid
    @SerializedName("uid")
    private long uid;
    //브릿지 일련번호
    @SerializedName("serialNo")
    private String serialNo;
    //브릿지 이름
    @SerializedName("name")
    private String name;

    //Getter methods
    public String getName(){ return name; }
    public String getSerialNo(){ return serialNo; }
    public long getUid(){ return uid; }

    //Setter methods
    public void setName(String name){ this.name = name; }
    public void setSerialNo(String serialNo){ this.serialNo = serialNo; }
    public void setUid(long uid){ this.uid = uid; }
}

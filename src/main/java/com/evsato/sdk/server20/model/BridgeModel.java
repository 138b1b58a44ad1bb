package com.evsato.sdk.server20.model;

import f.a.b.z.c_2;

import java.io.Serializable;

//브릿지 정보
public class BridgeModel implements Serializable {
    //브릿지 uid
    @c_2("uid")
    private long uid;
    //브릿지 일련번호
    @c_2("serialNo")
    private String serialNo;
    //브릿지 이름
    @c_2("name")
    private String name;

    //Getter methods
    public String getName(){ return name; }
    /**
     * DoorModel holds its own copies as bridgeUid, bridgeName and bridgeSerialNo; setting one does
     * not update the other.
     */
    public String getSerialNo(){ return serialNo; }
    public long getUid(){ return uid; }

    //Setter methods
    public void setName(String name){ this.name = name; }
    public void setSerialNo(String serialNo){ this.serialNo = serialNo; }
    public void setUid(long uid){ this.uid = uid; }
}

/*
 * Holds a door with its lock id, linked bridge (uid, name and serial number), location, and last
 * action with its time. Latitude, longitude and dates are kept as server text. Only
 * getLastActionTimeLong converts anything, turning lastActionTime from "/Date(n+0000)/" form into
 * a long.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//도어 정보
public class DoorModel implements Serializable {
	//도어 일련번호
    @SerializedName("doorId")
	private long doorId;
	//도어이름
	@SerializedName("name")
	private String name;
	//도어락 일련번호
    @SerializedName("doorLockId")
	private long doorLockId;
	//마지막 동작 시간
    @SerializedName("lastActionTime")
	private String lastActionTime;
	//마지막 동작 유형
    @SerializedName("lastAction")
	private int lastAction;
	//위치 위도
    @SerializedName("locLat")
	private String locLat;
	//위치 경도
    @SerializedName("locLong")
	private String locLong;
	//연결된 브릿지 UID
    @SerializedName("bridgeUid")
	private long bridgeUid;
	//연결된 브릿지 이름
    @SerializedName("bridgeName")
	private String bridgeName;
	//연결된 브릿지 일련번호
    @SerializedName("bridgeSerialNo")
	private String bridgeSerialNo;

	//수정된 날짜
    @SerializedName("updateDate")
	private String updateDate;

	//Getter methods
	public String getBridgeName(){ return bridgeName; }
	public String getBridgeSerialNo(){ return bridgeSerialNo; }
	/**
	 * Matches the uid of a BridgeModel.
	 */
	public long getBridgeUid(){ return bridgeUid; }
	public String getName(){ return  name; }
	public long getDoorId(){ return doorId; }
	public long getDoorLockId(){ return doorLockId; }
	public int getLastAction(){ return lastAction; }
	public String getLastActionTime(){ return lastActionTime; }
	public long getLastActionTimeLong(){
		// Strips the markers and only the exact "+0000" suffix, so "/Date(1000+0000)/" gives
		// "1000". Any other offset, such as "+0900", stays in the text and makes Long.valueOf
		// throw NumberFormatException; a null field throws NullPointerException.
		String fromWcfDate = lastActionTime.replace("/Date(","").replace(")/", "").replace("+0000", "");
		// "/Date()/" reduces to "" and returns -1.
		if(fromWcfDate.equals("")){
			return -1;
		}

		return Long.valueOf(fromWcfDate);
	}
	/**
	 * Coordinates are kept as strings; no numeric conversion is done here.
	 */
	public String getLocLat(){ return locLat; }
	public String getLocLong(){ return locLong; }
	/**
	 * updateDate is returned as raw text; unlike lastActionTime, it has no parsing getter.
	 */
	public String getUpdateDate(){ return updateDate; }

	//Setter methods
	public void setBridgeName(String bridgeName){ this.bridgeName = bridgeName; }
	public void setBridgeSerialNo(String bridgeSerialNo){ this.bridgeSerialNo = bridgeSerialNo; }
	public void setBridgeUid(long bridgeUid){ this.bridgeUid = bridgeUid; }
	public void setName(String name){ this.name = name; }
	public void setDoorId(long doorId){ this.doorId = doorId; }
	public void setDoorLockId(long  doorLockId){ this.doorLockId = doorLockId; }
	public void setLastAction(int lastAction){ this.lastAction = lastAction; }
	public void setLastActionTime(String lastActionTime){ this.lastActionTime = lastActionTime; }
	public void setLocLat(String locLat){ this.locLat = locLat; }
	public void setLocLong(String locLong){ this.locLong = locLong; }
	public void setUpdateDate(String updateDate){ this.updateDate = updateDate; }
}

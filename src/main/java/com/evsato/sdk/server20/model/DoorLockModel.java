/*
 * Holds a door lock record with its BLE MAC, E-Key and C-Key, serial number, vendor, model,
 * picture URL, the door it is installed on and a module code. Two values are reshaped on read.
 * getBleMac turns the stored 12-hex text into colon-separated form, and getEKey turns the Long
 * eKey into 12 hex digits in reversed byte order. getBleMacSrc and getEKeySrc return the stored
 * values untouched.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.ByteBuffer;

//도어락 정보
public class DoorLockModel implements Serializable {
	//도어락 id
    @SerializedName("doorLockId")
	private long doorLockId;
	//블루투스 MAC 주소
    @SerializedName("bleMac")
	private String bleMac;
	//E-Key
    @SerializedName("eKey")
	private Long eKey;
	//C-Key
    @SerializedName("cKey")
	private String cKey;
	//도어락 일련번호
    @SerializedName("serialNum")
	private String serialNum;
	//도어락 제조사
    @SerializedName("vendor")
	private String vendor;
	//도어락 모델명
    @SerializedName("model")
	private String model;
	//도어락 사진 URL
    @SerializedName("picUrl")
	private String picUrl;
	//설치된 도어 ID
    @SerializedName("instDoorId")
	private long instDoorId;
	//모듈 관련 정보
    @SerializedName("moduleDesc")
	private int moduleDesc;

	//Private methods
	//long 값을 역순 바이트의 16진수 문자열(12자)로 변환하는 함수
	private String toHexMac(long mac){
		// putLong writes big-endian, so for 0x0000112233445566 the array is 00 00 11 22 33 44 55
		// 66.
		ByteBuffer bbuf = ByteBuffer.allocate(8);
		bbuf.putLong(mac);
		byte[] bytes = bbuf.array();

		String result = "";
		// Seven bytes are read from the end backwards, and the first byte is skipped, giving
		// "66554433221100". substring then keeps the first 12 characters, "665544332211", which
		// are the six low-order bytes reversed.
		for(int i= 0; i < bytes.length - 1; i++)
		{
			result += String.format("%02X", bytes[bytes.length - 1 - i]);
		}

		result = result.substring(0, 12);
		return result;
	}

	//(:) 을 붙여서 맥 형식으로 만들어주는 함수
	private String formatMac(String mac){
		// "" and the literal text "null" give "" rather than a formatted MAC; a null field throws
		// NullPointerException at equals.
		if(mac.equals("") || mac.equals("null")){
			return "";
		}

		// The text needs at least 12 characters, and anything past 12 is dropped; "AABBCCDDEEFF"
		// becomes "AA:BB:CC:DD:EE:FF".
		return String.format("%s:%s:%s:%s:%s:%s",
				mac.substring(0, 2), mac.substring(2, 4), mac.substring(4, 6),
				mac.substring(6, 8), mac.substring(8, 10), mac.substring(10, 12));
	}

	//Getter methods
	public String getBleMac(){ return formatMac(bleMac); }
	public String getBleMacSrc(){ return bleMac; }
	public long getDoorLockId(){ return doorLockId; }
	public String getEKey(){
		// A missing E-Key reads as "" instead of throwing on unboxing.
		if(eKey == null) return "";
		return toHexMac(eKey);
	}
	public Long getEKeySrc(){ return eKey; }
	public long getInstDoorId(){ return instDoorId; }
	public String getModel(){ return model; }
	public int getModuleDesc(){ return moduleDesc; }
	public String getPicUrl(){ return picUrl; }
	public String getSerialNum(){ return serialNum; }
	public String getVendor(){ return vendor; }
	public String getcKey(){ return cKey; }

	//Setter methods
	public void setBleMac(String bleMac){ this.bleMac = bleMac; }
	public void setCKey(String cKey) {	this.cKey = cKey; }
	public void setDoorLockId(long doorLockId){ this.doorLockId = doorLockId; }
	public void setEKey(Long eKey) {  this.eKey = eKey; }
	public void setInstDoorId(long instDoorId){ this.instDoorId = instDoorId; }
	public void setModel(String model){ this.model = model; }
	public void setModuleDesc(int moduleDesc){ this.moduleDesc = moduleDesc; }
	public void setPicUrl(String picUrl){ this.picUrl = picUrl; }
	public void setSerialNum(String serialNum){ this.serialNum = serialNum; }
	public void setVendor(String vendor){ this.vendor = vendor; }
}

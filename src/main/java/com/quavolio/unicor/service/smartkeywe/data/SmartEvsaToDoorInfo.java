package com.quavolio.unicor.service.smartkeywe.data;

/**
 * 도어 정보를 관리하기 위한 클래스<br>
 *
 */
public class SmartEvsaToDoorInfo {

	/**
	 * Door data copied by SmartEvsaToInfo.setData; coordinates stay 0.0 until set.
	 */
	private long doorId;
	private String doorName;
	/** 도어 위치 위도 */
	private double locLat;
	/** 도어 위치 경도 */
	private double locLong;

	public long getDoorId() {
		return doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	public double getLocLat() {
		return locLat;
	}

	public double getLocLong() {
		return locLong;
	}

	public void setDoorId(long doorId) {
		this.doorId = doorId;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	public void setLocLat(double locLat) {
		this.locLat = locLat;
	}

	public void setLocLong(double locLong) {
		this.locLong = locLong;
	}
}

/*
 * Holds one door's smart-open settings, starting from fixed defaults until the setters replace
 * them. The operation mode and the smartOpen flag are linked: both setOperationMode overloads
 * recompute smartOpen, so it is true for MAGIC_TOUCH and SMART_OPEN and false otherwise.
 * setSmartOpen can override it until the next mode change. getOpenRssi combines defaultRssi with
 * the sensitivity, so callers read one final threshold.
 */
package com.quavolio.unicor.service.smartkeywe.data;

import com.quavolio.unicor.data.smart.ESensitivity;
import com.quavolio.unicor.data.smart.ESmartOperationMode;

import java.io.Serializable;

public class SmartEvsaToDataService implements Serializable {

	/**
	 * Stays -1 until setDoorId is called.
	 */
	private long doorId = -1;
	/** 스마트 건키 설정 */
	private int openOrWaitTime = 5;
	/** 스마트 건키 설정 */
	private int radius = 200;
	/** 센서티비티 계산을 위한 기본 신호 강도 */
	private int defaultRssi = -81;
	private ESmartOperationMode operationMode = ESmartOperationMode.NONE;
	private ESensitivity sensitivity = ESensitivity.NORMAL;
	private boolean smartOpen = false;

	public int getDefaultRssi() {
		return defaultRssi;
	}

	public long getDoorId() {
		return doorId;
	}

	/**
	 * True only for MAGIC_TOUCH; SMART_OPEN gives false here even though it sets smartOpen to
	 * true.
	 */
	public boolean getOneTouchOpen() {
		if (operationMode == ESmartOperationMode.MAGIC_TOUCH) {
			return true;
		}

		return false;
	}

	public int getOpenOrWaitTime() {
		return openOrWaitTime;
	}

	/**
	 * 서비스에서는 센서티비티값까지 함께 계산하여 Open할 것이므로 최종 RSSI값만 가져갈 수 있도록 한다.
	 * @return - 센서티비티값이 연산된 RSSI
	 */
	public int getOpenRssi() {
		// Offsets the base by 2 in either direction: with the default -81, INSENSITIVE gives -83,
		// SENSITIVE gives -79, and NORMAL keeps -81.
		switch (sensitivity) {
			case INSENSITIVE:
				return defaultRssi - 2;
			case SENSITIVE:
				return defaultRssi + 2;
			default:
				return defaultRssi;
		}
	}


	public ESmartOperationMode getOperationMode() {
		return operationMode;
	}

	public int getRadius() {
		return radius;
	}

	public ESensitivity getSensitivity() { return sensitivity; }

	public boolean getSmartOpen() {
		return smartOpen;
	}

	public void setDefaultRssi(int defaultRssi) {
		this.defaultRssi = defaultRssi;
	}

	public void setDoorId(long doorId) {
		this.doorId = doorId;
	}

	public void setOpenOrWaitTime(int openOrWaitTime) {
		this.openOrWaitTime = openOrWaitTime;
	}

	/**
	 * smartOpen is derived here after the mode is stored, so an earlier setSmartOpen value is
	 * overwritten.
	 */
	public void setOperationMode(ESmartOperationMode operationMode) {
		this.operationMode = operationMode;
		if (this.operationMode == ESmartOperationMode.MAGIC_TOUCH) {
			smartOpen = true;
		} else if (this.operationMode == ESmartOperationMode.SMART_OPEN) {
			smartOpen = true;
		} else {
			smartOpen = false;
		}
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Matching is exact and case-sensitive, so any other text, such as "normal" or "", gives
	 * NORMAL; a null argument throws NullPointerException because equals is called on it.
	 */
	public void setSensitivity(String sensitivity) {
		if (sensitivity.equals("SENSITIVE")) {
			this.sensitivity = ESensitivity.SENSITIVE;
		} else if (sensitivity.equals("INSENSITIVE")) {
			this.sensitivity = ESensitivity.INSENSITIVE;

		} else {
			this.sensitivity = ESensitivity.NORMAL;
		}

	}

	public void setSensitivity(ESensitivity sensitivity) {
		this.sensitivity = sensitivity;
	}

	public void setSmartOpen(boolean smartOpen) {
		this.smartOpen = smartOpen;
	}

	/**
	 * Maps the text the same way as the enum overload: an unrecognized string gives NONE and
	 * smartOpen false, and null throws NullPointerException.
	 */
	public void setOperationMode(String operationMode) {
		if (operationMode.equals("MAGIC_TOUCH")) {
			this.operationMode = ESmartOperationMode.MAGIC_TOUCH;
		} else if (operationMode.equals("SMART_OPEN")) {
			this.operationMode = ESmartOperationMode.SMART_OPEN;
		} else {
			this.operationMode = ESmartOperationMode.NONE;
		}

		if (this.operationMode == ESmartOperationMode.MAGIC_TOUCH) {
			smartOpen = true;
		} else if (this.operationMode == ESmartOperationMode.SMART_OPEN) {
			smartOpen = true;
		} else {
			smartOpen = false;
		}
	}
}

package com.quavolio.unicor.service.smartkeywe.data;

/**
 * 지오펜스 상태를 나타낸다.<br>
 */
public enum GeofenceState {
	/**
	 * Names are stored per door as text and read back by parseGeofenceState, so renaming one makes
	 * stored values become NORMAL.
	 */
	START,
	STOP,
	INGRESS,
	EGRESS,
	/**
	 * 자동 열림
	 */
	AUTO_OPEN,
	/**
	 * 자동 열림 종료
	 */
	AUTO_OPEN_REMOVE,
	/**
	 * 지오펜스를 사용하지 않는 상태.<br>
	 */
	NORMAL
}

package com.quavolio.unicor.service.smartkeywe.data;

/**
 * 스마트 오픈 상태를 나타낸다.<br>
 */
public final class SmartOpenState {

	/**
	 * Integer codes unrelated to the SmartEvsaToInfo.SmartOpenState enum; 2xx are auto open, 3xx
	 * magic touch.
	 */
	public static final int AUTO_OPEN = 202;
	public static final int AUTO_OPEN_OTHER_USE_CANCEL = 204;
	public static final int AUTO_OPEN_TIME_OUT = 205;
	public static final int AUTO_OPEN_CANCEL_CHECK = 206;

	public static final int MAGIC_TOUCH_OPEN = 302;
	public static final int MAGIC_TOUCH_OPEN_CANCEL = 304;
	public static final int MAGIC_TOUCH_OPEN_TIME_OUT = 305;

}

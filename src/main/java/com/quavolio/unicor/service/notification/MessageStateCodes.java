/*
 * Holds the integer state codes that callers pass as pushServerType to NotificationMsg.viewMsg.
 * viewMsg uses the code to choose the payload type, the title, whether to log and whether to post.
 */
package com.quavolio.unicor.service.notification;

public final class MessageStateCodes {
    public static final int PUSH_DATA = 100;
    public static final int GEO_FENCE_IN = 200;
    public static final int GEO_FENCE_OUT = 201;
    public static final int AUTO_OPEN = 202;
    public static final int WIDGET_OPEN = 203;
    public static final int AUTO_OPEN_OTHER_USE_CANCEL = 204;
    public static final int AUTO_OPEN_TIME_OUT = 205;

    public static final int MAGIC_TOUCH_OPEN = 302;
    public static final int MAGIC_TOUCH_OPEN_CANCEL = 304;
    public static final int MAGIC_TOUCH_OPEN_TIME_OUT = 305;

    /**
     * viewMsg has no case for this code, WIDGET_OPEN or AUTO_OPEN_START_PROCESS_CALL, so passing
     * any of them leaves the title empty and nothing is logged or posted.
     */
    public static final int DOOR_DATA = 300;

    public static final int GEO_FENCE_START = 400;
    public static final int GEO_FENCE_STOP = 401;

    public static final int AUTO_OPEN_START_PROCESS_CALL = 500;

    public static final int TEMP_USER_END = 600;   //임시권한 종료
}

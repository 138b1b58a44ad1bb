package com.quavolio.evsato.service.notification;

/**
 * Event codes passed to NotificationHelper.showEvent. A code it has no case for makes it return at
 * once, without logging or notifying.
 */
public final class NotificationCodes {

    public static final int RADIUS_ORIGIN  = 100;

    public static final int RADIUS_IN      = 200;
    public static final int RADIUS_OUT     = 201;
    public static final int SMART_OPEN     = 202;
    public static final int RADIUS_EXTRA   = 203;
    public static final int BLUETOOTH_LOCK = 204;
    public static final int BLUETOOTH_UNLOCK  = 205;

    public static final int MAGIC_TOUCH    = 300;
    public static final int MAGIC_TOUCH_ALT    = 302;
    public static final int THIRD_PARTY_LOCK = 304;
    public static final int THIRD_PARTY_UNLOCK = 305;

    public static final int TEMP_USER      = 400;
    public static final int PERMISSION     = 401;

    public static final int NOTICE         = 500;

    public static final int TEMP_USER_TITLE = 600;
}

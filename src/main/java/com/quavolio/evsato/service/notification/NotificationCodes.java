/*
 * Integer codes that name the events NotificationHelper.showEvent handles, grouped by hundreds:
 * push data, smart-open and radius events, door and magic-touch events, geofence start and stop,
 * smart-open start, and the end of a temporary user. Codes that showEvent does not handle, such as
 * WIDGET_OPEN, DOOR_DATA and SMART_OPEN_START, are dropped there without logging.
 */
package com.quavolio.evsato.service.notification;

public final class NotificationCodes {

    public static final int PUSH_DATA  = 100;

    public static final int RADIUS_IN      = 200;
    public static final int RADIUS_OUT     = 201;
    public static final int SMART_OPEN     = 202;
    public static final int WIDGET_OPEN   = 203;
    public static final int SMART_OPEN_CANCEL = 204;
    public static final int SMART_OPEN_FAIL  = 205;

    public static final int DOOR_DATA    = 300;
    public static final int MAGIC_TOUCH_OPEN    = 302;
    public static final int MAGIC_TOUCH_CANCEL = 304;
    public static final int MAGIC_TOUCH_FAIL = 305;

    public static final int GEOFENCE_START      = 400;
    public static final int GEOFENCE_STOP     = 401;

    public static final int SMART_OPEN_START         = 500;

    public static final int TEMP_USER_END = 600;
}

/*
 * Shifts epoch milliseconds by the default zone's raw offset, which ignores daylight saving, in
 * either direction.
 */
package app.util;

import java.util.TimeZone;

public class TimeZoneUtils {
    public static long toLocalTime(long time) {
        return time + TimeZone.getDefault().getRawOffset();
    }

    public static long toUtcTime(long time) {
        return time - TimeZone.getDefault().getRawOffset();
    }
}

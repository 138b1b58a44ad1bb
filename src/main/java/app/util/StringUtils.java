/*
 * Formats with the English locale so digits and separators do not follow the device locale, and
 * leaves emptiness checks to Android's TextUtils.
 */
package app.util;

import android.text.TextUtils;

import java.util.Locale;

public final class StringUtils {

    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}

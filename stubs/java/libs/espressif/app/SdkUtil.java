/*
 * Stand-in for SdkUtil of Espressif's Android helper library (libs.espressif.app), which no
 * registry serves: API-level checks. Only the members the app calls.
 */
package libs.espressif.app;

import android.os.Build;

public final class SdkUtil {
    private SdkUtil() {
    }

    public static boolean isAtLeastL_21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastM_23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}

package com.quavolio.evsato.util;

import android.os.Build;

import java.io.File;

/**
 * Restricted-device (root) check. A rooted device is one built with test keys or one that carries
 * an su binary or the Superuser app in the places rooting tools put them. The callers log out,
 * clear the stored data and stop on such a device.
 */
public class AppStateUtils {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su"
    };

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestricted() { return isRooted(); }
    public static boolean needsAppRestart() { return isRooted(); }
    public static boolean needsFirstActivity() { return isRooted(); }
    public static boolean isLoginRequired() { return isRooted(); }
    public static boolean isLogoutRequired() { return isRooted(); }
}

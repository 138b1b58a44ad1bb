/*
 * Tells whether the running app is built debuggable, and builds message prefixes that name a
 * calling file and method. formatTag reads a fixed depth of the current thread's stack trace, so
 * the call path leading to it decides which frame gets named.
 */
package com.evsato.sdk.server20.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DebugLog {

	public static String formatTag(String message) {
		// Index 4 is counted from the top of the array returned by getStackTrace. Adding or
		// removing a wrapper call between this method and its user changes which method gets
		// named, and a stack shorter than five frames throws ArrayIndexOutOfBoundsException.
		StackTraceElement element = Thread.currentThread().getStackTrace()[4];

		return "[" + element.getFileName().replace(".java", "") + "::" +
				element.getMethodName() + "]" + message;
	}

	public static final void logIfDebuggable(Context context, String message) {
		if (isDebuggable(context)) {
			formatTag(message);
		}
	}

	/**
	 * @param context context
	 * @return is debuggable or not
	 */
	public static boolean isDebuggable(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Stays false when the package lookup fails, so an unknown package reads as not
		// debuggable.
		boolean isApkInDebug = false;
		try {
			// Tests the FLAG_DEBUGGABLE bit of the installed ApplicationInfo, which reflects the
			// debuggable setting the app was built with.
			isApkInDebug = (packageManager.getApplicationInfo(context.
					getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE)
					!= 0;
		} catch (PackageManager.NameNotFoundException e) {
			//do nothing
		}
		return isApkInDebug;
	}
}

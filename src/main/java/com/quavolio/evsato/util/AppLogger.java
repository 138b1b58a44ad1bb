/*
 * Static logging helpers with two sinks: Logcat under the "EvsaTo" tag, used by the warning and
 * error variants only when BaseApplication.isDebuggable is set, and the log file written through
 * LogFile, gated by the user's save-log preference. The Context overloads skip formatMessage and
 * send text straight to saveLog; e(Context, String) writes to both sinks regardless of the debug
 * flag.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.util.Log;

import com.evsato.sdk.server20.util.LogFile;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.UserPrefs;

public class AppLogger {
	static final String TAG = "EvsaTo";

	/**
	 * Frame 4 of the current thread's stack supplies file and method, e.g. a frame in
	 * MainActivity.java, method onCreate, turns "hi" into "[MainActivity::onCreate]hi".
	 */
	public static String formatMessage(String message) {
		StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
		return "[" + trace.getFileName().replace(".java","") + "::" + trace.getMethodName() + "]" + message;
	}

	public static final void logVerbose(String message) {
		if (BaseApplication.isDebuggable) {
			formatMessage(message);
		}
	}

	public static final void logDebug(String message) {
		if (BaseApplication.isDebuggable) {
			formatMessage(message);
		}
	}

	public static final void logInfo(String message) {
		if (BaseApplication.isDebuggable) {
			formatMessage(message);
		}
	}

	public static final void logTrace(String message) {
		if (BaseApplication.isDebuggable) {
			formatMessage(message);
		}
	}

	public static final void logWarning(String message) {
		if (BaseApplication.isDebuggable) {
			Log.w(TAG, formatMessage(message));
		}
	}

	public static final void e(String message) {
		if (BaseApplication.isDebuggable) {
			Log.e(TAG, formatMessage(message));
		}
	}

	public static final void fail(String message) {
		if (BaseApplication.isDebuggable) {
			Log.e(TAG, formatMessage(message));
		}
	}

	/**
	 * Appends to the day's log file under /EvsaToLog, only while the user has turned on saving
	 * the log to a file in the app settings.
	 */
	public static void saveLog(Context context, String message) {
		LogFile.saveLogAndView(message, UserPrefs.getInstance(context).isSaveLogFile());
	}

	public static void writeLog(Context context, String message) {
		saveLog(context, message);
	}

	public static void log(Context context, String message) {
		saveLog(context, message);
	}

	/**
	 * The tag goes in brackets before the text, e.g. tag "BLE" with "up" becomes "[BLE] up".
	 */
	public static void log(Context context, String tag, String message) {
		saveLog(context, "[" + tag + "] " + message);
	}

	public static void d(Context context, String tag, String message) {
		log(context, tag, message);
	}

	public static void e(Context context, String message) {
		Log.e(TAG, message);
		saveLog(context, message);
	}

}

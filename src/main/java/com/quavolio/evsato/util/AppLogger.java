package com.quavolio.evsato.util;

import android.util.Log;

import com.quavolio.evsato.BaseApplication;

public class AppLogger {
	static final String TAG = "EvsaTo";

	public static String formatMessage(String message) {
		// Index 4 assumes formatMessage is called directly from one of the log methods here.
		// Called from elsewhere, it names the wrong frame.
		StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
		// Example: "[ActivityRecognizedService::reportStrongestActivity]Still : 80".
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

}

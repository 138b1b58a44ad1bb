/*
 * Appends timestamped lines to a per-day text file on external storage when logging is enabled.
 * logIfEnabled is the entry point. writeLogFile builds the file name from the device model and the
 * current date, prefixes the message with the time, and opens the file in append mode so each call
 * adds one line.
 */
package com.evsato.sdk.server20.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

	// 1. 로그 파일 write
	private static void writeLogFile(String msg) {
		try {
			String fileName = "server20";
			String modelName = android.os.Build.MODEL;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String date = formatter.format(new Date());
			// For a model "AB 12" this yields "AB 12_" plus the yyyyMMdd date plus
			// "_server20.txt". The space is removed later, when the full path is built.
			fileName = String.format("%s_%s_%s.txt", modelName, date, fileName);
			// The time prefix uses hours, minutes, seconds and a milliseconds field. The single
			// "S" prints milliseconds without padding, so 5 ms shows as "5".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S", Locale.US);
			msg = String.format("[%s] %s", sdf.format(new Date()), msg);

			String exPath = Environment.
					getExternalStorageDirectory().getAbsolutePath();
			exPath += "/EvsaToLog";
			File f = new File(exPath);
			// Creates the EvsaToLog folder on first use. mkdir makes only that one level under the
			// storage root.
			if (!f.exists())
				f.mkdir();
			String path = exPath + "/" + fileName;
			// Removes every space in the whole path, including any in the storage root, not only
			// those in the model name.
			path = path.replace(" ", "");
			File keywefile = new File(path);
			// true opens the file in append mode, so lines written on the same day build up in one
			// file.
			FileOutputStream fos = new FileOutputStream(keywefile, true);
			fos.write(msg.getBytes());
			fos.write("\n".getBytes());
			fos.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * @param message text appended to the log file
	 * @param enabled logging or not
	 */
	public static void logIfEnabled(String message, boolean enabled) {
		if (enabled) {
			writeLogFile(message);
		}
	}

}

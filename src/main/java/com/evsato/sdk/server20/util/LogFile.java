/*
 * Appends timestamped lines to text files on external storage, but only when the caller passes
 * writeToFile as true. saveLogAndView hands the message to writeLog, which builds the file name
 * from the device model, the current day and a fixed suffix and appends one line per call. Every
 * failure is swallowed.
 */
package com.evsato.sdk.server20.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to one file per device model and day under EvsaToLog on external storage.
 */
public class LogFile {
    static final String logFileSuffix = "server20";

    private static void writeLog(String msg) {
        try {
            String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            String filename = String.format("%s_%s_%s.txt", Build.MODEL, date, logFileSuffix);
            String log = String.format("[%s] %s", new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault()).format(new Date()), msg);

            String logDirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EvsaToLog";
            File logDir = new File(logDirName);
            if (!logDir.exists()) {
                // mkdir creates only the last directory level.
                logDir.mkdir();
            }
            String fileName = logDirName + "/" + filename;
            // Strips spaces from the whole path, so a model such as "Pixel 5" gives
            // "Pixel5_yyyyMMdd_server20.txt".
            fileName = fileName.replace(" ", "");
            File file = new File(fileName);
            // The true flag appends instead of overwriting.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(log.getBytes());
            fos.write("\n".getBytes());
            fos.close();
        } catch (Exception ignore) {
        }
    }

    public static void saveLogAndView(final String msg, boolean writeToFile) {
        if (writeToFile) {
            writeLog(msg);
        }
    }
}

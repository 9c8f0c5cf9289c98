/*
 * Static logger that sends each line, while enabled, to logcat and, once a folder path is set,
 * also appends it to one file in that folder with a millisecond timestamp and a level letter. The
 * volatile fields let any thread switch output or the folder. File writes share the class lock, so
 * lines from threads running at once don't interleave.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log. Lines go to logcat while enabled and, once a log folder is set, are also appended to
 * "selrobex_sdk.log" in that folder.
 */
public class StarLog {

    private static final String LOG_FILE = "selrobex_sdk.log";

    /**
     * Starts true, so lines reach logcat before any setup call; false stops logcat and file output
     * together.
     */
    private static volatile boolean enable = true;
    private static volatile String logDirPath;

    public static void setEnable(boolean enable) {
        StarLog.enable = enable;
    }

    public static void setLogDirPath(String dirPath) {
        logDirPath = dirPath;
    }

    public static String getLogDirPath() {
        return logDirPath;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(tag, String.valueOf(msg));
            writeFile("D", tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            Log.e(tag, String.valueOf(msg));
            writeFile("E", tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enable) {
            Log.v(tag, String.valueOf(msg));
            writeFile("V", tag, msg);
        }
    }

    private static synchronized void writeFile(String level, String tag, String msg) {
        // Read once into a local so a setLogDirPath on another thread cannot change the folder
        // partway through.
        String dir = logDirPath;
        if (dir == null || dir.length() == 0) {
            return;
        }
        File folder = new File(dir);
        // A missing folder is created on the first write; if that fails the line is left out of
        // the file, though logcat already has it.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode keeps earlier lines; the file is opened and closed for each line.
        try (FileWriter writer = new FileWriter(new File(folder, LOG_FILE), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("StarLog", "write log file failed: " + e.getMessage());
        }
    }
}

/*
 * Writes each debug line to logcat and, after open(), appends it with a timestamp to one file.
 * open() and d() share the static file and size limit, and both are synchronized so lines from
 * several threads do not interleave.
 */
package br.com.dr.assistenciatecnica.framework.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log to logcat and, once open() has named a file, also to that file under Config.BASE_FILE_PATH.
 */
public class FileLog {

    private static File file;
    private static long maxSize;

    /**
     * Opens (or reopens) the log file for appending. The file is emptied when it passes maxSize
     * bytes. A level of 0 turns the file off.
     */
    public static synchronized void open(String fileName, int level, int maxSize) {
        File folder = new File(Config.BASE_FILE_PATH);
        folder.mkdirs();
        // Any level of 0 or below leaves file null, so d() only reaches logcat.
        FileLog.file = level > 0 ? new File(folder, fileName) : null;
        FileLog.maxSize = maxSize;
    }

    public static synchronized void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        if (file == null) {
            return;
        }
        try {
            // The second argument picks append or overwrite. With maxSize 1000, a 999-byte file
            // gets the line appended, while a 1000-byte file is truncated and restarts with this
            // line.
            FileWriter writer = new FileWriter(file, file.length() < maxSize);
            writer.write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            Log.d("FileLog", String.valueOf(e.getMessage()));
        }
    }
}

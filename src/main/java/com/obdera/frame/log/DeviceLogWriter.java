/*
 * Logger that appends timestamped lines to a text file named after the package in external
 * storage. init must run first to fix the file; until then, or while storage is not mounted, write
 * drops each line. Every level method funnels into write with a one-letter level, and the varargs
 * forms format their message through LogUtil first.
 */
package com.obdera.frame.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A logger that appends each line to the log file on the SD card, &lt;sdcard&gt;/&lt;package&gt;.txt,
 * the file LogUploader uploads.
 */
public class DeviceLogWriter implements Logger {

    private final Context context;
    private File file;

    public DeviceLogWriter(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        // Only the path is fixed here; the file itself appears on the first append.
        file = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + ".txt");
    }

    /**
     * Synchronized so concurrent callers append whole lines one at a time.
     */
    private synchronized void write(String level, String tag, String message) {
        if (file == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        // A line reads time, space, level, slash, tag, colon, space, message and CRLF, for example
        // "<time> E/Net: timeout".
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // Opening in append mode for each line keeps earlier lines and holds no file handle
            // between calls.
            FileWriter writer = new FileWriter(file, true);
            writer.write(time + " " + level + "/" + tag + ": " + message + "\r\n");
            writer.close();
        } catch (Exception e) {
            // 写日志失败不影响应用
        }
    }

    @Override
    public void debug(String tag, String message) {
        write("D", tag, message);
    }

    @Override
    public void error(String tag, String message) {
        write("E", tag, message);
    }

    @Override
    public void info(String tag, String message) {
        write("I", tag, message);
    }

    @Override
    public void verbose(String tag, String message) {
        write("V", tag, message);
    }

    @Override
    public void warning(String tag, String message) {
        write("W", tag, message);
    }

    @Override
    public void debug(String tag, String message, Object... params) {
        debug(tag, LogUtil.formatMessage(message, params));
    }

    @Override
    public void error(String tag, String message, Object... params) {
        error(tag, LogUtil.formatMessage(message, params));
    }

    @Override
    public void info(String tag, String message, Object... params) {
        info(tag, LogUtil.formatMessage(message, params));
    }

    @Override
    public void verbose(String tag, String message, Object... params) {
        verbose(tag, LogUtil.formatMessage(message, params));
    }

    @Override
    public void warning(String tag, String message, Object... params) {
        warning(tag, LogUtil.formatMessage(message, params));
    }
}

package com.valdelix.baselibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log record: timestamped lines appended to one file per day (yyyy-MM-dd.txt) in the app's
 * files folder "logs". Lines written before the application exists are only printed.
 */
public class LogRecordUtils {

    public static synchronized void addLog(String msg) {
        File dir = getLogDir();
        if (dir == null) {
            LogUtils.i(msg);
            return;
        }
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + msg + "\n");
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /** The folder of the log files, made when missing; null before the application exists. */
    public static File getLogDir() {
        Context context = AppUtils.getApplicationContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "logs");
        dir.mkdirs();
        return dir;
    }
}

package com.valdelix.baselibrary.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... msg) {
        if (showLog) {
            Log.i(TAG, join(msg));
        }
    }

    public static void d(Object... msg) {
        if (showLog) {
            Log.d(TAG, join(msg));
        }
    }

    public static void e(Object... msg) {
        if (showLog) {
            Log.e(TAG, join(msg));
        }
    }

    public static void print(Object... msg) {
        if (showLog) {
            System.out.println(join(msg));
        }
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}

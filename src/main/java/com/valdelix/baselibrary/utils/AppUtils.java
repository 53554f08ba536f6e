package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Locale;

public class AppUtils {
    public static int WIDTH_PIXELS;
    public static int HEIGHT_PIXELS;
    private static Context context;

    /**
     * Called once by the application when it starts.
     */
    public static void init(Context c) {
        context = c.getApplicationContext();
        WIDTH_PIXELS = c.getResources().getDisplayMetrics().widthPixels;
        HEIGHT_PIXELS = c.getResources().getDisplayMetrics().heightPixels;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}

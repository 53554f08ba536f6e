package com.bravetra.entity;

import android.app.Activity;

import java.util.Locale;

/**
 * Settings of the album, set once by the application: the locale its texts and dates use, the
 * activity that plays a video, and the phone folder that photos and videos are saved to.
 */
public class Setting {

    /**
     * The phone folder of photos and videos. MediaActivity sets it from its MEDIA_PATH extra;
     * downloads from the drone's card go there.
     */
    public static String savePath;

    private static Setting instance;

    private Locale locale = Locale.getDefault();
    private Class<? extends Activity> mp4;

    public static Setting getInstance() {
        if (instance == null) {
            instance = new Setting();
        }
        return instance;
    }

    public Setting locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public Setting mp4(Class<? extends Activity> mp4) {
        this.mp4 = mp4;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }

    public Class<? extends Activity> getMp4() {
        return mp4;
    }
}

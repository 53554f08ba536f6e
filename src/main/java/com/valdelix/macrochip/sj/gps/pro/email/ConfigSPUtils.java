/*
 * Lazily created singleton over the private SharedPreferences file Config, holding the config JSON
 * and two counters. getJson returns DEFAULT_CONFIG_JSON until updateJson stores a value, and the
 * show and click counters read 0 until first set. Writes use apply(), so they take effect in
 * memory at once and reach disk in the background.
 */
package com.valdelix.macrochip.sj.gps.pro.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.AppUtils;

public class ConfigSPUtils {
    private SharedPreferences sp;
    private static ConfigSPUtils instance;

    public ConfigSPUtils() {
        sp = AppUtils.getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    public static ConfigSPUtils getInstance() {
        if (instance == null) {
            instance = new ConfigSPUtils();
        }
        return instance;
    }

    public void updateJson(String s) {
        // Replaces the whole stored JSON; nothing here merges it with the old value or checks its
        // content.
        sp.edit().putString("CONFIG_JSON", s).apply();
    }

    private static final String DEFAULT_CONFIG_JSON = "{\n" +
            "\"chine_show\":false,\n" +
            "\"show\":true,\n" +
            "\"show_size\":10,\n" +
            "\"english\":{\n" +
            "\"button_text\":\"Free Battery\",\n" +
            "\"dialog_message\":\"To CLAIM it,send \u201cFree Battery\u201d to us\",\n" +
            "\"email\":\"battery@shop.example\",\n" +
            "\"email_title\":\"\",\n" +
            "\"email_message\":\"Free Battery\"\n" +
            "}\n" +
            "}";

    public String getJson() {
        return sp.getString("CONFIG_JSON", DEFAULT_CONFIG_JSON);
    }

    public int getShowCount() {
        return sp.getInt("SHOW_COUNT", 0);
    }

    public void setShowCount(int count) {
        sp.edit().putInt("SHOW_COUNT", count).apply();
    }

    public int getClickCount() {
        return sp.getInt("CLICK_COUNT", 0);
    }

    public void setClickCount(int count) {
        sp.edit().putInt("CLICK_COUNT", count).apply();
    }

}

/*
 * Checks the default locale's language code on each call, using substring tests for zh, en and ja.
 */
package com.valdelix.macrochip.sj.gps.pro.email;

import java.util.Locale;

public class LanguageUtils {
    /**
     * 中文和英文状态下可用
     */
    public static boolean isUsable() {
        String language = Locale.getDefault().getLanguage();
        // Example: a language of zh or en gives true, while ja or fr gives false.
        return language.contains("zh") || language.contains("en");
    }

    public static boolean isJapanese() {
        return Locale.getDefault().getLanguage().contains("ja");
    }
    public static boolean isEnglish() {
        return Locale.getDefault().getLanguage().contains("en");
    }
}

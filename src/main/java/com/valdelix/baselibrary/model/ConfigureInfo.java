package com.valdelix.baselibrary.model;

/**
 * Switches the app sets before the base library starts.
 */
public class ConfigureInfo {
    public static boolean LOG_SHOW_PASSWORD = false;
    public static boolean LOG_SHOW_DELETE_ALL = true;
    public static boolean CAUGHT_EXCEPTION = false;
}

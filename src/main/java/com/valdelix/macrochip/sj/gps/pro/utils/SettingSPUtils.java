/*
 * Stores flight settings in the private SharedPreferences file "fly_param". Novice, distance and
 * altitude keys are prefixed with MyApplication.DRONE_TYPE and "_", so each drone type keeps its
 * own values. The product key has no prefix and is shared by all types. Every setter writes with
 * commit, which blocks until the write finishes and returns whether it succeeded. Getters fall
 * back to the defaults below.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class SettingSPUtils {

    private static String SP_NAME = "fly_param";
    private static String NOVICE      = "novice";
    private static String DISTANCE        = "distance";
    private static String FLY_ALTITUDE    = "fly_altitude";
    private static String RETURN_ALTITUDE = "return_altitude";
    private static String PRODUCTS        = "products";
    /**
     * This default is not final, so getDistance returns whatever value the field holds at call
     * time.
     */
    public static int DEFAULT_DISTANCE = 15;
    public static final int    DEFAULT_FLY_ALTITUDE    = 30;
    public static final int    DEFAULT_RETURN_ALTITUDE = 25;
    private static final boolean DEFAULT_NOVICE = true;

    private SharedPreferences sharedPreferences;

    public SettingSPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 设置是否为新手
     *
     * @param novice
     * @return
     */
    public boolean setNovice(boolean novice) {
        // The key is built from DRONE_TYPE at call time. If DRONE_TYPE changes between a set and a
        // get, the get reads a different key and may return the default.
        String key = MyApplication.DRONE_TYPE + "_" + NOVICE;
        return sharedPreferences.edit().putBoolean(key, novice).commit();
    }

    /**
     * 是否为新手
     *
     * @return
     */
    public boolean isNovice() {
        String key = MyApplication.DRONE_TYPE + "_" + NOVICE;
        return sharedPreferences.getBoolean(key, DEFAULT_NOVICE);
    }

    /**
     * 设置距离
     * @param distance
     * @return
     */
    public boolean setDistance(int distance) {
        String key = MyApplication.DRONE_TYPE + "_" + DISTANCE;
        return sharedPreferences.edit().putInt(key, distance).commit();
    }

    /**
     * 获取距离
     * @return
     */
    public int getDistance() {
        String key = MyApplication.DRONE_TYPE + "_" + DISTANCE;
        return sharedPreferences.getInt(key, DEFAULT_DISTANCE);
    }


    /**
     * 设置飞行高度
     * @param altitude
     * @return
     */
    public boolean setFlyAltitude(int altitude) {
        String key = MyApplication.DRONE_TYPE + "_" + FLY_ALTITUDE;
        return sharedPreferences.edit().putInt(key, altitude).commit();
    }

    /**
     * 获取飞行高度
     * @return
     */
    public int getFlyAltitude() {
        String key = MyApplication.DRONE_TYPE + "_" + FLY_ALTITUDE;
        return sharedPreferences.getInt(key, DEFAULT_FLY_ALTITUDE);
    }

    /**
     * 设置返航高度
     *
     * @param altitude
     * @return
     */
    public boolean setReturnAltitude(int altitude) {
        String key = MyApplication.DRONE_TYPE + "_" + RETURN_ALTITUDE;
        return sharedPreferences.edit().putInt(key, altitude).commit();
    }

    /**
     * 获取返航高度
     * @return
     */
    public int getReturnAltitude() {
        String key = MyApplication.DRONE_TYPE + "_" + RETURN_ALTITUDE;
        return sharedPreferences.getInt(key, DEFAULT_RETURN_ALTITUDE);
    }

    /**
     * 设置 产品 ProtocolEnum
     * @param product
     * @return
     */
    public boolean setProduct(int product) {
        // Holds a ProtocolEnum index. The missing-key default of 0 in getProduct corresponds to
        // NONE.
        return sharedPreferences.edit().putInt(PRODUCTS, product).commit();

    }

    /**
     * 获取产品ProtocolEnum
     * @return
     */
    public int getProduct() {
        return sharedPreferences.getInt(PRODUCTS, 0);

    }

}

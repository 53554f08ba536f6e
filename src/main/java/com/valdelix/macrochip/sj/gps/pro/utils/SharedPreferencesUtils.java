/*
 * Stores one longitude and latitude pair in a private preferences file and reads it back as a
 * two-element array. Each double is kept as its raw 64-bit pattern in a long entry.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 飞机最后的位置，供寻找飞机使用
 */
public class SharedPreferencesUtils {

    private static String SP_NAME = "plane_location";
    private static String PLANE_LON = "plane_lon";
    private static String PLANE_LAT = "plane_lat";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存飞机位置（每帧 GPS 都会调用，所以用 apply 异步写盘），按 double 的位存储，不丢精度
     */
    public void savePlaneLastLocation(double lon, double lat) {
        // The two keys go into one editor, so both values are committed together in the same
        // apply.
        sharedPreferences.edit()
                .putLong(PLANE_LON, Double.doubleToLongBits(lon))
                .putLong(PLANE_LAT, Double.doubleToLongBits(lat))
                .apply();
    }

    /**
     * @return {经度, 纬度}，没有保存时为 {0, 0}
     */
    public double[] getPlaneLastLocation() {
        // longBitsToDouble reverses doubleToLongBits exactly; a saved 116.397128 reads back as the
        // very same double. Index 0 is longitude and index 1 is latitude.
        return new double[]{
                Double.longBitsToDouble(sharedPreferences.getLong(PLANE_LON, 0)),
                Double.longBitsToDouble(sharedPreferences.getLong(PLANE_LAT, 0))
        };
    }
}

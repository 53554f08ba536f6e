package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * Byte and number helpers for the LAN_GUANG packets.
 */
public class ByteUtils {

    /**
     * The byte read as unsigned: 0xff gives 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * The value rounded to one decimal: 12.34 gives "12.3", 0 gives "0.0".
     */
    public static String getFloatToString(float value) {
        return String.valueOf(Math.round(value * 10) / 10f);
    }
}

/*
 * Converts between 2-byte arrays and 16-bit shorts. byte2Short reads big-endian. byte2Short2 reads
 * little-endian, and byte2ToFloat divides that value by 10. shortToByte writes little-endian, so
 * its output round-trips through byte2Short2.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class TransformationUtils {

    /**
     * 转换
     * @param b
     * @return
     */
    public static short byte2Short(byte[] b) {
        // b needs at least 2 bytes. Example: {0x01, 0x02} gives 258.
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    /**
     * 转换
     * @param b
     * @return
     */
    public static short byte2Short2(byte[] b) {
        // Example: {0x02, 0x01} gives 258, and byte2ToFloat gives 25.8f. Values of 0x8000 and
        // above come out negative.
        return (short) (((b[1] & 0xFF) << 8) | (b[0] & 0xFF));
    }

    /**
     * 转换
     * @param b
     * @return
     */
    public static float byte2ToFloat(byte[] b){
        return byte2Short2(b) / 10f;
    }

    /**
     * 转换
     * @param s
     * @return
     */
    public static byte[] shortToByte(short s) {
        int temp = s;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            // The low byte is written first. For example, 258 gives {0x02, 0x01}.
            b[i] = Integer.valueOf(temp & 0xFF).byteValue();
            temp = temp >> 8;
        }
        return b;
    }
}

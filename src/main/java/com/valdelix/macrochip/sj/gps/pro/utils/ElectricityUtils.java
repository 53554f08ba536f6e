/*
 * Turns raw battery readings into volts and battery levels from 1 to 6. toFloat reads a byte as
 * unsigned tenths of a volt. control maps a voltage directly to a level. newPlane and oldPlane
 * choose a level from three voltage bands, but they only keep or lower currentPlane: when the
 * band's level is above currentPlane, currentPlane is returned unchanged. The two methods are
 * identical except in the first band, where newPlane's upper bound is 4.6 and lowest threshold
 * 3.22, and oldPlane's are 4.5 and 3.2.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class ElectricityUtils {


    /**
     * to float
     *
     * @param electricity
     * @return
     */
    public static float toFloat(byte electricity) {
        // Example: the byte 37 gives 3.7f. The byte 0xFF gives 25.5f rather than a negative value.
        return byteToInt(electricity) / 10f;
    }

    private static int byteToInt(byte data) {
        // The mask reads the byte as 0–255. Without it, bytes above 0x7F would become negative.
        return (data & 0xFF);
    }

    /**
     * 控制电量
     *
     * @param electricity
     * @return
     */
    public static int control(float electricity) {
        // Thresholds: 4.0 or more gives 6, 3.8 gives 5, 3.6 gives 4, 3.5 gives 3, 3.4 gives 2, and
        // below 3.4 gives 1. Every non-NaN float falls into one branch, so the initial 3 remains
        // only for NaN, where every comparison is false. Example: 3.7 gives 4.
        int level = 3;
        if (electricity >= 4.0f) {
            level = 6;
        } else if (4.0f > electricity && electricity >= 3.8f) {
            level = 5;
        } else if (3.8f > electricity && electricity >= 3.6f) {
            level = 4;
        } else if (3.6f > electricity && electricity >= 3.5f) {
            level = 3;
        } else if (3.5f > electricity && electricity >= 3.4f) {
            level = 2;
        } else if (electricity < 3.4f) {
            level = 1;
        }
        return level;
    }


    /**
     * Example: dc 3.7 with currentPlane 6 matches the 3.6 branch and returns 5. With currentPlane
     * 4 the same reading returns 4, because the level is never raised.
     */
    public static int newPlane(float dc, int currentPlane) {
        int plane = currentPlane;
        // The three bands are dc ≤ 4.6, 4.6 < dc ≤ 9.0, and dc > 9.0. Each has its own thresholds
        // for levels 6, 5, 4, 3 and 1.
        if (dc <= 4.6f) {
            if (dc >= 3.9f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 3.6f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 3.5f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 3.4f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 3.22f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        } else if (dc <= 9.0f) {
            if (dc >= 8.2f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 7.6f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 7.4f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 7.3f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 7.1f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        } else {
            if (dc >= 12.0f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 11.5f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 11.2f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 10.9f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 10.2f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        }
        return plane;
    }


    /**
     * Because the first band ends at 4.5 here, dc 4.55 falls in the second band and is below 7.1,
     * so it returns 1 when currentPlane ≥ 1. In newPlane the same value falls in the first band
     * and returns 6 when currentPlane ≥ 6.
     */
    public static int oldPlane(float dc, int currentPlane) {
        int plane = currentPlane;
        if (dc <= 4.5f) {
            if (dc >= 3.9f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 3.6f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 3.5f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 3.4f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 3.2f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        } else if (dc <= 9.0f) {
            if (dc >= 8.2f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 7.6f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 7.4f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 7.3f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 7.1f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        } else {
            if (dc >= 12.0f) {
                if (currentPlane >= 6)
                    plane = 6;
                else
                    return currentPlane;
            } else if (dc >= 11.5f) {
                if (currentPlane >= 5)
                    plane = 5;
                else
                    return currentPlane;
            } else if (dc >= 11.2f) {
                if (currentPlane >= 4)
                    plane = 4;
                else
                    return currentPlane;
            } else if (dc >= 10.9f) {
                if (currentPlane >= 3)
                    plane = 3;
                else
                    return currentPlane;
            } else if (dc < 10.2f) {
                if (currentPlane >= 1)
                    plane = 1;
                else
                    return currentPlane;
            }
        }
        return plane;
    }
}

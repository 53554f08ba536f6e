package com.valdelix.macrochip.mode;

/**
 * Waypoint acknowledgement from the drone (LGDataUtils.convertGetFlyLine): the point number it
 * took.
 */
public class LGGetFlyLineBean {
    public int PointNum;
}

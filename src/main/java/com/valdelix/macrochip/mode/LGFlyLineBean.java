package com.valdelix.macrochip.mode;

/**
 * One waypoint of a LAN_GUANG fly line frame (LGDataUtils.convertFlyLine); coordinates in degrees
 * times 10^7, altitude in tenths of a metre.
 */
public class LGFlyLineBean {
    public float PointGpsLon;
    public float PointGpsLat;
    public int PointNum;
    public int PointAltitude;
    public int PointSpeed;
    public int PointTime;
}

package com.valdelix.macrochip.mode;

/**
 * Circle flight of one LAN_GUANG cycle frame (LGDataUtils.convertCycle); coordinates in degrees
 * times 10^7.
 */
public class LGCycleBean {
    public float CircleGpsLon;
    public float CircleGpsLat;
    public int CircleSpeed;
    public int CircleAltitude;
    public short CircleRadius;
    public int CircleNumber;
}

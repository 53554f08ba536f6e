package com.valdelix.macrochip.mode;

/**
 * Drone position (LGDataUtils.convertGetPlaneGpsInfo): coordinates in degrees times 10^7, altitude
 * in tenths of a metre plus 1000, distance and speeds in tenths.
 */
public class LGPlaneGpsBean {
    public int AirplaneLon;
    public int AirplaneLat;
    public int Altitude;
    public int Distance;
    public int Speed;
    public int Velocity;
}

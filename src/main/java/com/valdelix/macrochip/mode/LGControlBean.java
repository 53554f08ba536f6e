/*
 * Plain holder of public int fields with no methods or checks. Every field starts at 0 until a
 * caller assigns it, so a frame built from a fresh instance carries zero for anything left unset.
 */
package com.valdelix.macrochip.mode;

/**
 * Stick and command flags of one LAN_GUANG control frame (LGDataUtils.convertControl).
 */
public class LGControlBean {
    public int rocker1;
    public int rocker2;
    public int rocker3;
    public int rocker4;
    public int leftRightTrim;
    public int upDownTrim;
    public int speed;
    public int noHead;
    public int gpsMode;
    public int autoTakeoff;
    public int autoLand;
    public int goHome;
    public int lockUnlock;
    public int levelCor;
    public int magCor;
    public int stop;
    public int followMe;
    public int circleFly;
    public int popublicFly;
    public int ctrlPanel;
    public int display;
}

package com.valdelix.macrochip.mode;

/**
 * Flight limits and camera settings sent to the drone (LGDataUtils.convertSJSetInfo).
 */
public class SJLGSettingBean {
    public int Camera1;
    public int Camera2;
    public int Camera3;
    public int Camera4;
    public int Camera5;
    public int Camera6;
    public int Camera7;
    public int Camera8;
    public int Weight;
    public int TransDist;
    public int Resolution;
    public int MagDec;
    public short Limhigh;
    public short Limdistance;
    public short GohmeLimhig;
}

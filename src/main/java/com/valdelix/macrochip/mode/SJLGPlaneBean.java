package com.valdelix.macrochip.mode;

/**
 * Drone status, first layout (LGDataUtils.convertSjGetPlaneInfo): battery and remote in percent,
 * Armed 0 locked, 1 unlocked, 2 flying; FlyMode 0 normal, 1 go home, 2 follow, 3 circle, 4
 * waypoints. Roll and pitch are offset by 180 (180 is level).
 */
public class SJLGPlaneBean {
    public int BatVal;
    public int RcBatVl;
    public int GpsNum;
    public int Magsteng;
    public short AttitudeRoll;
    public short AttitudePitch;
    public short AttitudeYaw;
    public int FlyMode;
    public int LowBat;
    public int RcFastMode;
    public int Armed;
    public int GpsFine;
    public int modeGps;
    public int Photo;
    public int VideoOn;
    public int Camera;
    public int Stop;
    public int CurrOver;
    public int MagInitOk;
    public int BaroInitOk;
    public int InsInitOk;
    public int GpsInitOk;
    public int FlowInitOk;
    public int Altiudelimt;
    public int Distancelimt;
    public int Cyclepoint;
    public int AutoLand;
    public int InsCalib;
    public int MagXYCalib;
    public int MagZCalib;
}

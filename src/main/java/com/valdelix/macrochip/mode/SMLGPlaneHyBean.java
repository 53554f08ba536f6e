package com.valdelix.macrochip.mode;

/**
 * Drone status, second layout (LGDataUtils.convertGetPlaneHySMInfo): the fields of SJLGPlaneBean
 * without the remote, compass strength and limit flags.
 */
public class SMLGPlaneHyBean {
    public int BatVal;
    public int GpsNum;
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
    public int CurrOver;
    public int MagInitOk;
    public int BaroInitOk;
    public int InsInitOk;
    public int GpsInitOk;
    public int FlowInitOk;
    public int AutoLand;
    public int InsCalib;
    public int MagXYCalib;
    public int MagZCalib;
}

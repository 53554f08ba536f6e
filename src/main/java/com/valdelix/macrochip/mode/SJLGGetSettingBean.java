package com.valdelix.macrochip.mode;

/**
 * Flight limits the drone reports back after a settings frame (LGDataUtils.converSJGetSetInfo).
 */
public class SJLGGetSettingBean {
    public int Maxhigh;
    public int Maxdistance;
    public int Gohmehig;
}

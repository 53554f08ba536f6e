/*
 * Turns flight events and telemetry into text lines and passes each one to LogRecordUtils.addLog.
 * The int constants are codes shared by three dispatchers. writeState takes 0–9 and writes a
 * dashed banner for take-off, landing, a flight mode, geomagnetic interference or low battery.
 * writeFaultInfo takes 13–17 and reports whether a sensor is present, and writeAngleInfo takes
 * 10–12 for attitude angles. A code sent to the wrong dispatcher matches no case and writes
 * nothing. The other methods format protocol names, client codes, calibration values, position,
 * distances and free text into one line each, except writeGPSinfo, which writes three.
 */
package com.valdelix.macrochip.sj.gps.pro.logs;

import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * @类描述:日志类
 */

public class LoggingData {

    /**
     * Codes 0–9 are the states writeState handles; 10–12 belong to writeAngleInfo and 13–17 to
     * writeFaultInfo.
     */
    public final static int TAKE_OFF = 0;
    public final static int LANDING = 1;
    public final static int MODE_GPS = 2;
    public final static int MODE_INDOOR = 3;
    public final static int MODE_FOLLOW = 4;
    public final static int MODE_POINT = 5;
    public final static int MODE_ARROUND = 6;
    public final static int MODE_RETURN = 7;
    public final static int GEOMAGNETIC = 8;
    public final static int LOW_BAT = 9;
    public final static int ATTITUDEROLL = 10;
    public final static int ATTITUDEPITCH = 11;
    public final static int ATTITUDEYAW = 12;
    public final static int INSINITOK = 13;
    public final static int BAROINITOK = 14;
    public final static int MAGINITOK = 15;
    public final static int GPSINITOK = 16;
    public final static int FLOWINITOK = 17;

    /**
     * Any code outside 0–9, including the angle and sensor codes 10–17, matches no case and logs
     * nothing.
     */
    public static void writeState(int log){

        switch (log){
            case TAKE_OFF:
                LogRecordUtils.addLog("---------------------飞行器起飞---------------------");
                break;
            case LANDING:
                LogRecordUtils.addLog("---------------------飞行器降落---------------------");
                break;
            case MODE_GPS:
                LogRecordUtils.addLog("---------------------GPS模式---------------------");
                break;
            case MODE_INDOOR:
                LogRecordUtils.addLog("---------------------室内模式---------------------");
                break;
            case MODE_FOLLOW:
                LogRecordUtils.addLog("---------------------跟随模式---------------------");
                break;
            case MODE_POINT:
                LogRecordUtils.addLog("---------------------航点模式---------------------");
                break;
            case MODE_ARROUND:
                LogRecordUtils.addLog("---------------------环绕模式---------------------");
                break;
            case MODE_RETURN:
                LogRecordUtils.addLog("---------------------飞机返航---------------------");
                break;
            case GEOMAGNETIC:
                LogRecordUtils.addLog("---------------------地磁干扰---------------------");
                break;
            case LOW_BAT:
                LogRecordUtils.addLog("---------------------飞机低电---------------------");
                break;
        }
    }


    public static void writePlaneProtocol(String protocol){
        LogRecordUtils.addLog(String.format("飞机协议 ===> [%s]",protocol));
    }

    public static void writeLGPlaneCode(String code){
        LogRecordUtils.addLog(String.format("蓝光/黑飞飞机客户码 ===> [%s]",code));
    }

    public static void writeLHPlaneCode(String code){
        LogRecordUtils.addLog(String.format("立煌飞机客户码 ===> [%s]",code));
    }

    /**
     * String.format prints the int arguments through %s as plain decimal, so codes 3 and 12 appear
     * as "[3]" and "[12]".
     */
    public static void writeVSPlaneCode(int clientCode, int planeCode){
        LogRecordUtils.addLog(String.format("伟盛飞机客户码 ===> [%s],飞机型号 ===> [%s]",clientCode,planeCode));
    }

    public static void writeCalibrationInfo(int horizontal,int geomagneticX,int geomagneticY){
        LogRecordUtils.addLog(String.format("水平校准 ===> [%s]  地磁X校准 ===> [%s]  地磁Y校准 ===> [%s] ",horizontal,geomagneticX,geomagneticY));
    }
    /**
     * This single-argument overload logs one calibration command value instead of the three
     * calibration figures.
     */
    public static void writeCalibrationInfo(int horizontal){
        LogRecordUtils.addLog(String.format("校准命令===> [%s] ",horizontal));
    }

    /**
     * fault works as a presence flag. A value of 0 logs the "none" text for the sensor named by
     * code, and any other value logs 正常. Codes outside 13–17 log nothing.
     */
    public static void writeFaultInfo(int code,int fault) {
        String state = "正常";
        switch (code){
            case INSINITOK:
                LogRecordUtils.addLog("陀螺仪 ===> "+(fault == 0?"无陀螺仪":state));
                break;
            case BAROINITOK:
                LogRecordUtils.addLog("气压计 ===> "+(fault == 0?"无气压计":state));
                break;
            case MAGINITOK:
                LogRecordUtils.addLog("罗盘 ===> "+(fault == 0?"无罗盘":state));
                break;
            case GPSINITOK:
                LogRecordUtils.addLog("GPS ===> "+(fault == 0?"无GPS":state));
                break;
            case FLOWINITOK:
                LogRecordUtils.addLog("光流 ===> "+(fault == 0?"无光流":state));
                break;
        }
    }

    /**
     * Roll and pitch arrive offset by 180 and are logged centred on zero, so 185 logs 5.0 and 170
     * logs -10.0. Yaw is logged exactly as received.
     */
    public static void writeAngleInfo(int code,float agnle) {
        switch (code){
            case ATTITUDEROLL:
                LogRecordUtils.addLog("横滚角 ===> "+(agnle - 180));
                break;
            case ATTITUDEPITCH:
                LogRecordUtils.addLog("俯仰角 ===> "+(agnle - 180));
                break;
            case ATTITUDEYAW:
                LogRecordUtils.addLog("偏航角 ===> "+agnle);
                break;
        }
    }

    public static void writeAppInfo(String message){
        LogRecordUtils.addLog(message);
    }

    /**
     * Writes three separate lines: satellite count, aircraft battery, then controller battery.
     */
    public static void writeGPSinfo(int num,float planeLife,float controlLife){
        LogRecordUtils.addLog("GPS卫星信号数量 ===> "+num);
        LogRecordUtils.addLog("飞机电池电量 ===> "+planeLife);
        LogRecordUtils.addLog("飞机遥控器电量 ===> "+controlLife);
    }

    public static void writeException(String message){
        LogRecordUtils.addLog(message);
    }

    public static void writeLocation(float lng,float lat,int angle){
        LogRecordUtils.addLog(String.format("飞机坐标[%s , %s]  角度:%s ",lng,lat,angle));
    }

    public static void writeDistance(float horizontalDistance,float verticalDistance,float horizontalSpeed,float verticalSpeed){
        LogRecordUtils.addLog(String.format("飞机距离[水平距离 = %s , 垂直距离 = %s , 水平速度 = %s , 垂直速度 = %s] ",horizontalDistance,verticalDistance,horizontalSpeed,verticalSpeed));
    }
    /**
     * writeLHText and writeExten both wrap their text in the same dashed banner style that
     * writeState uses.
     */
    public static void writeLHText(String mssage){
        LogRecordUtils.addLog(String.format("---------------------%s---------------------",mssage));
    }
    public static void writeExten(String mssage){
        LogRecordUtils.addLog(String.format("---------------------%s---------------------",mssage));
    }

}

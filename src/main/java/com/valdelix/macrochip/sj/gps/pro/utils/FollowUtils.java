/*
 * Turns a tracked target's pixel position, and a distance error, into control values from 0 to 127
 * centred on 64, using PID controllers. Each axis keeps its integral and last error in static
 * fields, so every caller shares one state and each call depends on the previous one. cancelPid
 * clears all of that state. Width and rotate use the same 640-centred dead zone but different
 * gains and integral limits.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class FollowUtils {

    private final static int CENTER_WIDTH = 640;
    private final static int CENTER_HEIGHT = 360;
    private final static int CENTER_ROTATE = 640;

    private static final float ROTATE_PID_KP = 0.1f;      //auto rotate error_rotate*ROTATE_PID_KP
    private static final float ROTATE_PID_KI = 0.002f;
    private static final float ROTATE_PID_KD = 1.2f;
    private static final float HEIGHT_PID_KP = 0.17f;      //height error_height*HEIGHT_PID_KP
    private static final float HEIGHT_PID_KI = 0.002f;
    private static final float HEIGHT_PID_KD = 1.2f;
    private static final float WIDTH_PID_KP = 0.08f;      //width error_width*WIDTH_PID_KP
    private static final float WIDTH_PID_KI = 0.002f;
    private static final float WIDTH_PID_KD = 1.2f;
    private static final float DISTANCE_PID_KP = 0.3f;      //distance error_distance*DISTANCE_PID_KP
    private static final float DISTANCE_PID_KI = 0.001f;
    private static final float DISTANCE_PID_KD = 1.2f;

    private static float widthPidI = 0;
    private static float widthPidLastErr = 0;
    private static float heightPidI = 0;
    private static float heightPidLastErr = 0;
    private static float rotatePidI = 0;
    private static float rotatePidLastErr = 0;
    private static float distancePidI = 0;
    private static float distancePidLastErr = 0;

    public static int getPidWidth(int currentXX) {
        int xx;
        float a = CENTER_WIDTH - currentXX;
        // Inside 548–731 the error is 0 and the integral resets. Outside that range, the distance
        // from the centre is reduced by 91. Example: x = 400 gives a = 240 and xx = 149; x = 800
        // gives a = -160 and xx = -69.
        if (currentXX >= CENTER_WIDTH - 92 && currentXX <= CENTER_WIDTH + 91) {
            widthPidI = 0;
            xx = 0;
        } else if (a > 0) {
            xx = (int) ((a - 91));
        } else {
            xx = (int) ((a + 91));
        }

        float kp = WIDTH_PID_KP * xx;

        widthPidI += WIDTH_PID_KI * xx;
        if (widthPidI > 20f) {
            widthPidI = 20f;
        } else if (widthPidI < -20f) {
            widthPidI = -20f;
        }

        // The first call after a reset compares against 0, so the derivative term equals KD times
        // the full error.
        float dError = xx - widthPidLastErr; // 当前误差减上次误差
        float kd = WIDTH_PID_KD * dError;

        // The sum is subtracted from 64, so a target left of centre lowers the output. Example on
        // a first call at x = 400: 11.92 + 0.298 + 178.8 truncates to 191, and 64 - 191 = -127,
        // which is clamped to 0.
        int result = 64 - ((int) (kp + widthPidI + kd));

        // The last error and integral are stored before the output is clamped, so the integral
        // keeps growing even while the output is saturated.
        widthPidLastErr = xx;
        if (result < 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    public static int getPidHeight(int currentYY) {
        int yy;
        float b = CENTER_HEIGHT - currentYY;
        // The dead zone is 288–432, and outside it the error is reduced by 72. Unlike width, the
        // sum is added to 64. Example on a first call at y = 200: yy = 88, and 14.96 + 0.176 +
        // 105.6 gives 120, then 184, which is clamped to 127.
        if (currentYY >= CENTER_HEIGHT - 72 && currentYY <= CENTER_HEIGHT + 72) {
            heightPidI = 0;
            yy = 0;
        } else if (b > 0) {
            yy = (int) ((b - 72));
        } else {
            yy = (int) ((b + 72));
        }

        float kp = HEIGHT_PID_KP * yy;

        heightPidI += HEIGHT_PID_KI * yy;
        if (heightPidI > 30f) {
            heightPidI = 30f;
        } else if (heightPidI < -30f) {
            heightPidI = -30f;
        }

        float dError = yy - heightPidLastErr; // 当前误差减上次误差
        float kd = HEIGHT_PID_KD * dError;

        int result = ((int) (kp + heightPidI + kd)) + 64;

        heightPidLastErr = yy;
        if (result < 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    public static int getPidRotate(int currentXX) {
        int xx;
        float a = CENTER_ROTATE - currentXX;
        // Same dead zone and sign as getPidWidth, with KP 0.1 and the integral limited to ±35.
        if (currentXX >= CENTER_ROTATE - 92 && currentXX <= CENTER_ROTATE + 91) {
            rotatePidI = 0;
            xx = 0;
        } else if (a > 0) {
            xx = (int) ((a - 91));
        } else {
            xx = (int) ((a + 91));
        }

        float kp = ROTATE_PID_KP * xx;

        rotatePidI += ROTATE_PID_KI * xx;
        if (rotatePidI > 35f) {
            rotatePidI = 35f;
        } else if (rotatePidI < -35f) {
            rotatePidI = -35f;
        }

        float dError = xx - rotatePidLastErr; // 当前误差减上次误差
        float kd = ROTATE_PID_KD * dError;

        int result = 64 - ((int) (kp + rotatePidI + kd));

        rotatePidLastErr = xx;
        if (result < 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    /**
     * 获取距离Pid
     *
     * @param realDis
     * @param setDis
     * @return
     */
    public static int getPidDistance(int realDis, int setDis) {
        // There is no dead zone, and the integral is reset only by cancelPid. The error is
        // positive when the real distance exceeds the set distance. Example on a first call with
        // 20 and 15: 1.5 + 0.005 + 6.0 truncates to 7, giving 71.
        float error_distance = realDis - setDis;

        float kp = DISTANCE_PID_KP * error_distance;

        distancePidI += DISTANCE_PID_KI * error_distance;
        if (distancePidI > 35f) {
            distancePidI = 35f;
        } else if (distancePidI < -35f) {
            distancePidI = -35f;
        }

        float dError = error_distance - distancePidLastErr; // 当前误差减上次误差
        float kd = DISTANCE_PID_KD * dError;

        int result = ((int) (kp + distancePidI + kd)) + 64;
        distancePidLastErr = error_distance;
        if (result < 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    /**
     * 取消Pid
     */
    public static void cancelPid() {
        // Without this reset, the next run's first derivative and its integral would carry over
        // the previous run's values.
        widthPidLastErr = 0;
        widthPidI = 0;
        heightPidLastErr = 0;
        heightPidI = 0;
        rotatePidLastErr = 0;
        rotatePidI = 0;
        distancePidLastErr = 0;
        distancePidI = 0;
    }
}

/*
 * Decodes the device's framed byte packets. check validates a frame by XOR-ing every byte from
 * index 2 up to the last byte and comparing the result with the last byte. sjrc reads the command
 * id at index 3 and removes the 4-byte header and the trailing byte. It then passes slices of the
 * payload to the AnalysisListener, tagged with the notify codes below or with ControlActivity's
 * codes. sjrc does not call check itself, so a frame with a bad checksum is still dispatched
 * unless the caller checks it first.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;

public class AnalysisUtils {

    /**
     * protocol code
     **/
    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 0x0FBB;
    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 0x0FBC;
    public static final int NOTIFY_TYPE_UPDATE_POINT = 0x0FBD;
    public static final int NOTIFY_TYPE_UPDATE_SETTING = 0x0FBE;
    public static final int NOTIFY_TYPE_DRONE_STATUS = 0x0FBF;
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 0x0FC0;
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO = 0x0FC1;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 0x0FC2;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 0x0FC3;
    /**
     * These codes are the first argument of listener.data. This one and NOTIFY_TYPE_GET_DRONE_INFO
     * lie outside the consecutive 0x0FBB–0x0FC3 run.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 0x0000C2;
    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 0x2E7DD;

    /**
     * Frames shorter than 5 bytes are ignored. The payload is everything between index 4 and the
     * last byte. For example, a 10-byte frame gives a 5-byte message copied from indexes 4 to 8.
     */
    public static void sjrc(AnalysisListener listener, byte[] data) {
        if (data == null || data.length < 4 + 1) {
            return;
        }
        byte[] message = new byte[data.length - 4 - 1];
        System.arraycopy(data, 4, message, 0, message.length);
        // The case labels use lowercase hex ("0b", "0c"), so they match only if the id string is
        // lowercase. Ids with no case, such as "0a", are silently ignored.
        String id = ObjectUtils.bytesToHexString(new byte[]{data[3]});
        switch (id) {
            case "00":
                // A payload of 4 or more bytes gives two 2-byte values. A payload of 2 or 3 bytes
                // gives one byte for each. Fewer than 2 bytes sends nothing.
                if (message.length >= 4) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{message[0], message[1]});
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{message[2], message[3]});
                } else if (message.length >= 2) {
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{message[0]});
                    listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{message[1]});
                }
                break;
            case "01":
                // The 13 bytes are split as 8 for GPS, 1 for GPS status, 2 for angle and 2 for
                // horizontal angle. Shorter payloads are dropped without notifying.
                if (message.length < 13) {
                    break;
                }
                listener.data(ControlActivity.NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{
                        message[0], message[1], message[2], message[3],
                        message[4], message[5], message[6], message[7]});
                listener.data(ControlActivity.NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS, new byte[]{
                        message[8]});
                listener.data(ControlActivity.NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE, new byte[]{
                        message[9], message[10]});
                listener.data(ControlActivity.NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE, new byte[]{
                        message[11], message[12]});
                break;
            case "02":
                listener.data(ControlActivity.NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE, message);
                break;
            case "03":
                listener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO, message);
                break;
            case "04":
                listener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO, message);
                break;
            case "05":
                listener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, message);
                break;
            case "06":
                // The close notification carries no payload, so the listener receives null here.
                listener.data(NOTIFY_TYPE_CLOSE_FLY_ALERT, null);
                break;
            case "07":
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, message);
                break;
            case "08":
                listener.data(NOTIFY_TYPE_UPDATE_POINT, message);
                break;
            case "09":
                listener.data(NOTIFY_TYPE_GET_DRONE_INFO, message);
                break;
            case "0b":
                listener.data(NOTIFY_TYPE_UPDATE_SETTING, message);
                break;
            case "0c":
                listener.data(NOTIFY_TYPE_DRONE_STATUS, message);
                break;
        }
    }


    /**
     * Null or empty input gives false. For 1- or 2-byte arrays the loop never runs, so the frame
     * is valid only when its last byte is 0. Example: {AA, BB, 01, 02, 03} XORs 01^02 = 03, which
     * matches the last byte, so the result is true.
     */
    public static boolean check(byte[] data) {
        boolean valid = false;
        if (data == null || data.length == 0) {
            return valid;
        }
        byte checkNum = 0x00;
        for (int i = 2; i < data.length - 1; i++) {
            checkNum = (byte) (checkNum ^ data[i]);
        }
        if (checkNum == data[data.length - 1]) {
            valid = true;
        }
        return valid;
    }
}

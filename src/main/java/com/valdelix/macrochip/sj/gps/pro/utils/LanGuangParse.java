package com.valdelix.macrochip.sj.gps.pro.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

/**
 * Checks one LAN_GUANG packet and hands its payload on. A packet is 0x58, an id, the payload
 * length, the payload and a check byte, the XOR of every byte from the id up to the end of the
 * payload (the same check as the 'h' frames the app sends). The payload goes to the listener as
 * type 3000 + id: 3000 and 3008 status, 3002 position, 3003 waypoint ack, 3004 settings reply.
 */
public class LanGuangParse {

    public static void parse(AnalysisListener listener, byte[] data) {
        // No screen registered yet, or not a whole packet: nothing to hand on.
        if (listener == null || data == null || data.length < 5 || data[0] != 0x58) {
            return;
        }
        int length = ByteUtils.byteToInt(data[2]);
        if (data.length < length + 4) {
            return;
        }
        byte check = 0;
        for (int i = 1; i < length + 3; i++) {
            check ^= data[i];
        }
        if (check != data[length + 3]) {
            LogRecordUtils.addLog("LAN_GUANG check byte wrong, packet dropped: " + ObjectUtils.bytesToHexString(data));
            return;
        }
        byte[] payload = new byte[length];
        System.arraycopy(data, 3, payload, 0, length);
        switch (data[1]) {
            case 0x00:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x08:
                listener.data(3000 + data[1], payload);
                break;
        }
    }
}

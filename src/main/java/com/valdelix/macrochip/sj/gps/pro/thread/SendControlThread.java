/*
 * Sends a 12-byte control frame over UDP about every 20 ms until cancel is called, built from the
 * flag and rotate fields that the setters change. Byte 4 packs the take-off, land and return flags
 * into bits 0 to 2 and the stop flag into bit 7. The last byte is an XOR of bytes 2 to 10.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

/**
 * 发送控制数据
 */
public class SendControlThread extends Thread {

    private int stopValue = 0, toFlyValue = 0, toLandValue = 0, goHome = 0, rotate = 0x40;
    private volatile boolean isRun = true;

    public SendControlThread() {
    }

    @Override
    public void run() {
        while (isRun) {
            byte[] head = new byte[12];
            int j = 0;
            int i = 0;
            head[i++] = 0x5A;
            head[i++] = 0x55;
            head[i++] = 8;
            head[i++] = 2;

            head[i] = 0;
            // Flag values are meant to be 0 or 1; e.g. a toFlyValue of 2 would set bit 1, the same
            // bit as landing.
            head[i] |= (toFlyValue);
            head[i] |= (toLandValue << 1);
            head[i] |= (goHome << 2);
            head[i] |= (stopValue << 7);
            i++;

            head[i] = 127;
            i++;

            head[i] = 127;
            i++;

            head[i] = (byte) 0x80;
            i++;

            // The default 0x40 gives 0x80, while 0x80 or more overflows the byte, e.g. 0x80 * 2 =
            // 0x100 is sent as 0.
            head[i] = (byte) (rotate * 2);
            i++;

            head[i++] = 0x20;
            head[i++] = 0x20;

            // 异或校验：不含两个帧头字节
            for (int k = 2; k < head.length - 1; k++) {
                j = checkSum(head[k], j);
            }

            head[head.length - 1] = (byte) j;
            MyApplication.getInstance().writeUDPCmd(head);
            try {
                this.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        // The flag is cleared before the interrupt, so the loop exits once its sleep is woken.
        this.isRun = false;
        this.interrupt();
    }

    public boolean getRun() {
        return isRun;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    private int checkSum(int b, int checkSum) {
        return b ^ checkSum;
    }
}

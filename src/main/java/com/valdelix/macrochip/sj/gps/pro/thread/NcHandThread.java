/*
 * Runs hand-gesture detection in a background loop on the latest frame handed in by setYuvInfo or
 * setJpgData, using the native detector set up in the constructor and released in cancel. Each
 * detection posts its timing and result text to the handler. Codes -2, -1, -3 and -4 make the loop
 * sleep and wait for a later frame. Any other code clears action and posts a record message for 0
 * or a photograph message otherwise, and detection stays paused until setAction(true) is called.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

/**
 * 侦测手势线程
 */
public class NcHandThread extends Thread {
    /**
     * Overwritten by every detection; lastHand keeps the previous result only for the log text.
     */
    private int nowHand = -1;
    private int lastHand = -1;
    /**
     * Cleared when a gesture is reported, after which the loop ignores new frames until a caller
     * sets it back to true.
     */
    private volatile boolean action = true;
    private volatile boolean run = true;
    private boolean recording;
    private Handler callBackHandler;    //往主界面发送
    private boolean isJpg = false;  //数据是否是jpg格式

    /**
     * Volatile and assigned last in each setter, so once the loop sees a non-null frame it also
     * sees the isJpg and size values written before it.
     */
    private volatile byte[] nowData;
    private int yuvWidth, yuvHeight;

    public static final int DETECTOR_HAND_DETAILS = 180500;//发送结果说明
    public static final int DETECTOR_HAND_PHOTOGRAPH = 180501;    //发送手势结果
    public static final int DETECTOR_HAND_RECORD = 180502;    //发送手势结果


    public NcHandThread(Context context, Handler handler) {
        callBackHandler = handler;
        JNIManage.NCHandInit(context.getAssets());
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            // The loop polls without blocking while no frame is pending or action is false.
            if (nowData != null && action) {
                long time = System.currentTimeMillis();
                if (isJpg)
                    nowHand = JNIManage.NCHandDetectorByJpeg(nowData);
                else
                    nowHand = JNIManage.NCHandDetector(yuvWidth, yuvHeight, nowData);
                String info = "手势检测耗时=" + (System.currentTimeMillis() - time) + "\n" + "结果=" + JNIManage.handConvert(nowHand) + "  " + lastHand + "  " + nowHand + "  " + isJpg;
                LogUtils.i(info);
                Message message = new Message();
                message.what = DETECTOR_HAND_DETAILS;
                message.obj = info;
                callBackHandler.sendMessage(message);
                // The continue leaves nowData set, so the same frame is detected again after the
                // 400 ms pause unless a newer one arrives first.
                if (recording && nowHand != 0) {
                    LogUtils.i("录像中，跳过");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // -2 waits longest, 1000 ms, before the next frame is taken.
                if (-2 == nowHand) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (-1 == nowHand
                        || -3 == nowHand
                        || -4 == nowHand) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any code not listed above, such as 0 or a positive value, counts as a
                    // gesture.
                    action = false;
                    if (nowHand == 0) { //录像
                        callBackHandler.sendEmptyMessage(DETECTOR_HAND_RECORD);
                    } else {  //拍照
                        callBackHandler.sendEmptyMessage(DETECTOR_HAND_PHOTOGRAPH);
                    }

                }
                lastHand = nowHand;
                // Clearing the frame makes the loop wait for the next setter call instead of
                // running the same frame again.
                nowData = null;
            }
        }
    }


    public void setAction(boolean action) {
        this.action = action;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }

    public void setYuvInfo(byte[] yuvData, int width, int height) {
        this.isJpg = false;
        this.yuvWidth = width;
        this.yuvHeight = height;
        this.nowData = yuvData;
    }

    public void setJpgData(byte[] jpgData) {
        this.isJpg = true;
        this.nowData = jpgData;
    }

    /**
     * Stops the loop, wakes any sleep and waits for a detection still running before the native
     * detector is released.
     */
    public void cancel() {
        this.run = false;
        this.interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JNIManage.NCHandRelease();
    }
}

/*
 * Runs native target tracking in a background loop on the latest frame given by setYuvInfo or
 * setJpgData. For each frame the native call fills resultRect and reports whether the target was
 * lost. The loop then posts TRACK_LOSE if it was, a copy of the rectangle as TRACK_RESULT, and the
 * elapsed milliseconds as TRACK_TIME. setFollowData turns following on with a new region, and a
 * loss turns it off again.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

/**
 * 跟踪线程
 */
public class TrackThread extends Thread {

    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;

    private volatile boolean run = true;
    private Handler callBackHandler;    //往主界面发送

    /**
     * Volatile and written after isJpg and the size in each setter, so the loop sees those values
     * once it sees the frame.
     */
    private volatile byte[] nowData;
    private int yuvWidth, yuvHeight;

    private boolean isJpg = false;  //数据是否是jpg格式

    /**
     * Each TRACK_RESULT message carries a copy, so a later frame can't overwrite values the
     * handler is still reading.
     */
    private int[] resultRect = new int[4];

    private boolean follow; //是否立即目标跟随
    private int[] followData = new int[4];


    public TrackThread(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            if (nowData != null) {
                long time = System.currentTimeMillis();
                boolean targetLost;
                if (isJpg) {
                    targetLost = JNIManage.setJpegData(nowData, resultRect, follow, followData);
                } else
                    targetLost = JNIManage.setYUVData(nowData, yuvWidth, yuvHeight, resultRect, follow, followData);
                LogUtils.i("TrackThread",targetLost,isJpg);
                if (targetLost) { //目标丢失
                    // Cleared so later frames are not tracked with follow set until setFollowData
                    // or setFollow turns it back on.
                    follow = false;
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message message = new Message();
                message.obj = resultRect.clone();
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);
                message = new Message();
                // Autoboxed as a Long holding the milliseconds spent on the native call, the log
                // and the earlier messages.
                message.obj = System.currentTimeMillis() - time;
                message.what = TRACK_TIME;
                callBackHandler.sendMessage(message);
                // Clearing the frame makes the loop wait for the next setter call instead of
                // tracking the same frame again.
                nowData = null;
            }
        }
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

    public void setFollowData(int[] followData) {
        // Stores the caller's array itself, so changes the caller makes later are seen by the next
        // native call.
        this.followData = followData;
        this.follow = true;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel() {
        // Only ends the loop; a frame already being processed still finishes and posts its
        // messages.
        this.run = false;
        LogUtils.d("TrackThread", run);
    }


}

package com.valdelix.baselibrary.base;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;

/**
 * A play screen that, besides onUpdateFrame(int, int, byte[]), gets each decoded picture as NV21
 * YUV in onUpdateFrame(byte[], int, int) while setOutputVideo is on, whatever PlayInfo.streamType
 * says, and the stream's events in onCbData.
 */
public class BaseFilterActivity extends BasePlayActivity {

    /**
     * onCbData type: data is the stream info text.
     */
    public static final int CB_STREAM_INFO = 2;
    /**
     * onCbData type: the first frame was decoded; data is its JPEG.
     */
    public static final int CB_FIRST_FRAME = 5;

    private boolean firstFrame = true;
    private volatile boolean outputVideo;

    /**
     * Whether onUpdateFrame(byte[], int, int) gets the frames; off at first.
     */
    public void setOutputVideo(boolean output) {
        outputVideo = output;
    }

    @Override
    protected void onStreamInfo(String info) {
        super.onStreamInfo(info);
        byte[] data = info.getBytes(StandardCharsets.UTF_8);
        onCbData(CB_STREAM_INFO, data, data.length);
    }

    @Override
    protected void handFrame(byte[] jpeg, Bitmap frame) {
        super.handFrame(jpeg, frame);
        if (firstFrame) {
            firstFrame = false;
            onCbData(CB_FIRST_FRAME, jpeg, jpeg.length);
        }
        if (outputVideo) {
            onUpdateFrame(toNv21(frame), frame.getWidth(), frame.getHeight());
        }
    }

    /**
     * Every frame received while setOutputVideo is on, on the stream's thread, as NV21.
     */
    public void onUpdateFrame(byte[] data, int width, int height) {
    }

    /**
     * Stream events: CB_STREAM_INFO, CB_FIRST_FRAME.
     */
    public void onCbData(int type, byte[] data, int len) {
    }
}

package com.valdelix.baselibrary.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A screen that shows the drone's camera. mLayout fills the window: its child 0 is the picture
 * view, and the layout given to setContentView is put over it. The camera stream (host and port in
 * res/values/drone_link.xml; its layout is told at runStream) is read on its own thread while the
 * screen is in front; each frame is shown, handed to FunctionHelper for a running video, and
 * handed to onUpdateFrame on that thread.
 */
public class BasePlayActivity extends BaseActivity {

    protected FrameLayout mLayout;
    private PlayView playView;
    private boolean showPhotoAnimation = true;
    private volatile Thread stream;
    private volatile Socket videoSocket;

    /**
     * Whether a photo flashes the picture; call before super.onCreate.
     */
    public void setShowPhotoAnimation(boolean show) {
        showPhotoAnimation = show;
    }

    public PlayView getPlayView() {
        return playView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        playView = new PlayView(this);
        mLayout.addView(playView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(mLayout);
        FunctionHelper.setPlayer(this);
    }

    /**
     * Puts the screen's layout over the picture.
     */
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    /**
     * The stream plays while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FunctionHelper.setPlayer(this);
        stream = new Thread(new Runnable() {
            @Override
            public void run() {
                runStream();
            }
        }, "camera-stream");
        stream.setDaemon(true);
        stream.start();
    }

    @Override
    protected void onPause() {
        stream = null;
        close(videoSocket);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        FunctionHelper.release(this);
        super.onDestroy();
    }

    /**
     * On the stream's thread: whether the stream is still to play.
     */
    protected boolean isPlaying() {
        return stream == Thread.currentThread();
    }

    /**
     * On the stream's thread while isPlaying: reads the drone's camera stream, connecting again
     * while the drone is not there.
     *
     * Stream layout: a sequence of records, each
     *   1 byte type, 4 bytes payload length (big-endian), payload.
     *   type 'I' (0x49): the stream info text, UTF-8, sent once right after connecting; key=value
     *       items separated by ';' with the keys firVersion, deviceId, band, width, height and
     *       fps, e.g. "firVersion=V1.0.0;deviceId=1;band=2.4G;width=1280;height=720;fps=10".
     *       It goes to onStreamInfo.
     *   type 'J' (0x4A): one camera frame, a JPEG. It goes to showFrame.
     * Records of any other type are skipped.
     */
    protected void runStream() {
        InetSocketAddress camera = BaseApplication.droneAddress(R.integer.drone_video_port);
        while (isPlaying()) {
            Socket s = new Socket();
            try {
                s.connect(camera, 2000);
                videoSocket = s;
                if (!isPlaying()) {
                    return;
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (isPlaying()) {
                    int type = in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == 'I') {
                        onStreamInfo(new String(payload, StandardCharsets.UTF_8));
                    } else if (type == 'J') {
                        showFrame(payload);
                    }
                }
            } catch (Exception e) {
                if (isPlaying()) {
                    LogUtils.d("camera stream", e.toString());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            } finally {
                close(s);
            }
        }
    }

    protected void onStreamInfo(String info) {
        PlayInfo.parse(info);
    }

    /**
     * Decodes one JPEG frame, shows it, adds it to a running video and hands it on.
     */
    protected void showFrame(byte[] jpeg) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (frame == null) {
            return;
        }
        playView.setFrame(frame);
        FunctionHelper.onFrame(this, jpeg, frame);
        handFrame(jpeg, frame);
    }

    protected void handFrame(byte[] jpeg, Bitmap frame) {
        byte[] data = PlayInfo.streamType == PlayInfo.StreamType.JPEG ? jpeg : toNv21(frame);
        onUpdateFrame(frame.getWidth(), frame.getHeight(), data);
    }

    /**
     * Every frame received, on the stream's thread: the JPEG bytes when PlayInfo.streamType is
     * JPEG, else the picture as NV21.
     */
    public void onUpdateFrame(int width, int height, byte[] data) {
    }

    /**
     * Flashes the picture after a photo unless the screen turned it off.
     */
    public void flash() {
        if (showPhotoAnimation) {
            AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
            animation.setDuration(300);
            playView.startAnimation(animation);
        }
    }

    /**
     * The picture as NV21: full-range Y plane (a grey level L gives Y = L), then V and U for each
     * 2 x 2 block.
     */
    public static byte[] toNv21(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[j * w + i] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uv++] = (byte) (((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the latest frame over its whole size; turned by 180 degrees when rev is on, twice side
     * by side when vr is on.
     */
    public static class PlayView extends View {
        private volatile Bitmap frame;
        private boolean vr;
        private boolean rev;
        private final Rect dst = new Rect();

        public PlayView(Context context) {
            super(context);
        }

        public void setFrame(Bitmap frame) {
            this.frame = frame;
            postInvalidate();
        }

        public Bitmap getFrame() {
            return frame;
        }

        public boolean isVr() {
            return vr;
        }

        public void setVr(boolean vr) {
            this.vr = vr;
            invalidate();
        }

        public boolean isRev() {
            return rev;
        }

        public void setRev(boolean rev) {
            this.rev = rev;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap b = frame;
            if (b == null) {
                return;
            }
            int w = getWidth();
            int h = getHeight();
            canvas.save();
            if (rev) {
                canvas.rotate(180, w / 2f, h / 2f);
            }
            if (vr) {
                dst.set(0, 0, w / 2, h);
                canvas.drawBitmap(b, null, dst, null);
                dst.set(w / 2, 0, w, h);
                canvas.drawBitmap(b, null, dst, null);
            } else {
                dst.set(0, 0, w, h);
                canvas.drawBitmap(b, null, dst, null);
            }
            canvas.restore();
        }
    }
}

/*
 * Carries out the play screen's photo, video, VR and flip commands. player is the screen that last
 * called setPlayer, and the calls that take no screen act on it; release drops it and closes that
 * screen's video. Photos are taken from the frame the PlayView last got, written on one worker
 * thread, and reported on the main thread. One Recorder at a time is started and stopped under the
 * class lock, fed by the stream's thread through onFrame, and it makes its file only once a frame
 * arrives.
 */
package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photo, video, VR and flip of the play screen in front (or of the one given). Photos and videos
 * hold the camera's picture, turned when flip is on; VR only changes what the screen shows.
 * Photos are JPEG files "IMG_<time>.jpg" and videos Motion-JPEG AVI files "VID_<time>.avi"
 * (MjpegAvi) in BaseApplication.SAVE_PATH.
 */
public class FunctionHelper {

    /**
     * The screen that calls without an activity act on; null after that screen's release until
     * another screen calls setPlayer.
     */
    private static BasePlayActivity player;
    /**
     * The one running video, or null; it is set and cleared only inside the synchronized record,
     * but release and onFrame read it without the lock.
     */
    private static Recorder recorder;
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so photos are encoded and written one after another in the order they were
     * taken.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void setPlayer(BasePlayActivity activity) {
        player = activity;
    }

    /**
     * Ends what the screen still holds: its video is closed.
     */
    public static void release(BasePlayActivity activity) {
        // The video is closed only when it belongs to this screen, so a screen being destroyed
        // leaves another screen's video running; the null listener makes record tell the listener
        // given at the start.
        Recorder r = recorder;
        if (r != null && r.activity == activity) {
            record(activity, false, false, null, null);
        }
        // Cleared only while it still points here, since a newer screen may already have made
        // itself the player in onResume.
        if (player == activity) {
            player = null;
        }
    }

    public static void photograph(OnPhotographListener listener) {
        photograph(player, null, listener);
    }

    public static void photograph(MediaPixel pixel, OnPhotographListener listener) {
        photograph(player, pixel, listener);
    }

    /**
     * Saves the current frame as a JPEG of the pixel size (null: the frame's own size) and tells
     * the listener on the main thread.
     */
    public static void photograph(Activity activity, final MediaPixel pixel, final OnPhotographListener listener) {
        final BasePlayActivity play = (BasePlayActivity) activity;
        // The frame and the flip are read now, on the caller's thread, so the photo shows the
        // picture as it was at the call even though it is written later.
        final Bitmap frame = play.getPlayView().getFrame();
        if (frame == null) {
            LogUtils.e("photograph: no picture yet");
            return;
        }
        final boolean rev = play.getPlayView().isRev();
        play.flash();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = newFile("IMG_", ".jpg");
                // The JPEG goes to a ".part" file that is renamed when complete, so the final name
                // appears only for a whole photo; on failure the part is deleted and the listener
                // is not told.
                File part = new File(file.getPath() + ".part");
                try (OutputStream out = new FileOutputStream(part)) {
                    picture(frame, pixel, rev).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    LogUtils.e("photograph", e);
                    part.delete();
                    return;
                }
                part.renameTo(file);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    public static void recordByGL(boolean start, boolean audio, MediaPixel pixel, OnRecordListener listener) {
        record(player, start, audio, pixel, listener);
    }

    public static void recordByGL(Activity activity, boolean start, boolean audio, OnRecordListener listener) {
        record((BasePlayActivity) activity, start, audio, null, listener);
    }

    /**
     * Starts a video of the frames that arrive from now on (at the pixel size; null: the frames'
     * own size), with the microphone's sound when audio is set, or stops and closes it. Stopping
     * when nothing records does nothing.
     */
    private static synchronized void record(BasePlayActivity activity, boolean start, boolean audio, MediaPixel pixel, OnRecordListener listener) {
        if (start) {
            // A start while a video runs is ignored, and its listener hears nothing.
            if (recorder != null) {
                return;
            }
            try {
                // If the file name is taken or the microphone fails, recorder stays null and the
                // error goes to onError.
                recorder = new Recorder(activity, newFile("VID_", ".avi"), pixel, audio);
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            recorder.listener = listener;
            listener.onStart();
        } else {
            Recorder r = recorder;
            if (r == null) {
                return;
            }
            // Cleared before close, so frames that arrive meanwhile no longer reach this Recorder
            // through onFrame.
            recorder = null;
            try {
                r.close();
            } catch (Exception e) {
                LogUtils.e("record", e);
            }
            // The stop call's own listener is told; without one, as from release, the listener
            // given at the start is told instead.
            if (listener != null) {
                listener.onStop();
            } else if (r.listener != null) {
                r.listener.onStop();
            }
        }
    }

    /**
     * A frame of the screen's stream, on the stream's thread: added to a running video.
     */
    public static void onFrame(BasePlayActivity activity, byte[] jpeg, Bitmap frame) {
        // Read once into r, so a stop that clears recorder between the check and the call does no
        // harm; add itself drops frames once the Recorder is closed.
        Recorder r = recorder;
        if (r != null && r.activity == activity) {
            r.add(jpeg, frame);
        }
    }

    public static void switchVRMode(OnSwitchVRModeListener listener) {
        // Both switches act on the current player's view, whose setters redraw it with the new
        // setting.
        BasePlayActivity.PlayView view = player.getPlayView();
        view.setVr(!view.isVr());
        if (view.isVr()) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    public static void switchRev(OnRevListener listener) {
        listener.onStart();
        BasePlayActivity.PlayView view = player.getPlayView();
        view.setRev(!view.isRev());
        listener.onEnd();
    }

    private static File newFile(String prefix, String suffix) {
        // The time to the millisecond keeps names apart; two calls in the same millisecond get the
        // same name, which Recorder's createNewFile reports as an error.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File dir = new File(BaseApplication.SAVE_PATH);
        // The result of mkdirs is not checked, so a missing folder shows up only when the file is
        // written.
        dir.mkdirs();
        return new File(dir, prefix + time + suffix);
    }

    /**
     * The frame at the pixel size, turned by 180 degrees when rev is set.
     */
    private static Bitmap picture(Bitmap frame, MediaPixel pixel, boolean rev) {
        int w = pixel == null ? frame.getWidth() : pixel.width;
        int h = pixel == null ? frame.getHeight() : pixel.height;
        // Returns the very same Bitmap when nothing changes, which Recorder.add relies on to keep
        // the stream's JPEG bytes as they came.
        if (!rev && w == frame.getWidth() && h == frame.getHeight()) {
            return frame;
        }
        Matrix m = new Matrix();
        // For example, a 1280x720 frame with pixel 640x360 gives a scale of 0.5 by 0.5, and the
        // turn is about (320, 180), the middle of the scaled picture, so the result keeps the
        // 640x360 bounds.
        m.setScale((float) w / frame.getWidth(), (float) h / frame.getHeight());
        if (rev) {
            m.postRotate(180, w / 2f, h / 2f);
        }
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
    }

    /**
     * One video being written: frames come from the stream's thread, sound from its own thread.
     * The file gets its header at the first frame; a video without frames leaves no file.
     */
    private static class Recorder {
        final BasePlayActivity activity;
        final MediaPixel pixel;
        final File file;
        /**
         * Set by record right after construction; it is told at the stop when the stop call brings
         * no listener.
         */
        OnRecordListener listener;
        /**
         * Made at the first frame; while it is null no frame has come yet.
         */
        private MjpegAvi.Writer writer;
        private final AudioRecord audioRecord;
        private Thread audioThread;
        /**
         * Cleared by close; the audio thread leaves its loop at its next check and add drops later
         * frames.
         */
        private volatile boolean open = true;

        Recorder(BasePlayActivity activity, File file, MediaPixel pixel, boolean audio) throws Exception {
            this.activity = activity;
            this.file = file;
            this.pixel = pixel;
            // Reserves the name so the file exists from the start; close deletes it again when no
            // frame came.
            if (!file.createNewFile()) {
                throw new IOException("cannot create " + file);
            }
            if (audio) {
                int min = AudioRecord.getMinBufferSize(MjpegAvi.AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, MjpegAvi.AUDIO_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, MjpegAvi.AUDIO_RATE));
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    // Without a microphone the reserved file is removed before the error reaches
                    // onError.
                    file.delete();
                    throw new IllegalStateException("no microphone");
                }
            } else {
                audioRecord = null;
            }
        }

        synchronized void add(byte[] jpeg, Bitmap frame) {
            if (!open) {
                return;
            }
            try {
                // The flip is read for each frame, so turning it mid-video turns the frames from
                // then on.
                boolean rev = activity.getPlayView().isRev();
                if (writer == null) {
                    // The first frame (or pixel) fixes the video's size, and sound starts together
                    // with that frame.
                    int w = pixel == null ? frame.getWidth() : pixel.width;
                    int h = pixel == null ? frame.getHeight() : pixel.height;
                    writer = new MjpegAvi.Writer(file, w, h, audioRecord != null);
                    startAudio();
                }
                Bitmap b = picture(frame, pixel, rev);
                // Only a scaled or turned picture is encoded again at quality 90; otherwise the
                // stream's JPEG is stored unchanged.
                if (b != frame) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    jpeg = out.toByteArray();
                }
                writer.addFrame(jpeg);
            } catch (Exception e) {
                // A failing frame is logged and left out while the video goes on.
                LogUtils.e("record", e);
            }
        }

        /**
         * Reads as much sound as the time since the start says is there, ten times a second.
         */
        private void startAudio() {
            if (audioRecord == null) {
                return;
            }
            // Captured once, since writer does not change after the first frame.
            final MjpegAvi.Writer w = writer;
            audioRecord.startRecording();
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    long read = 0;
                    byte[] buf = new byte[MjpegAvi.AUDIO_RATE * 2];
                    while (open) {
                        try {
                            Thread.sleep(100);
                            // Bytes the microphone has made since the start, ms × 16000 × 2 /
                            // 1000. For example, after 250 ms due is 8000; with 4000 already read
                            // the call asks for 4000, capped at the buffer's 32000 and kept even
                            // by & ~1 so no sample is split.
                            long due = (System.currentTimeMillis() - start) * MjpegAvi.AUDIO_RATE * 2 / 1000;
                            int n = audioRecord.read(buf, 0, (int) Math.min(buf.length, (due - read) & ~1L));
                            // open is checked again so no sound is written once close has begun.
                            if (n > 0 && open) {
                                w.addAudio(buf, n);
                                read += n;
                            }
                        } catch (Exception e) {
                            // Any failure, an interrupt included, ends the sound thread; the
                            // pictures go on.
                            return;
                        }
                    }
                }
            }, "record-audio");
            audioThread.setDaemon(true);
            audioThread.start();
        }

        synchronized void close() throws Exception {
            // Cleared first so the sound thread leaves its loop; the join waits up to one second
            // before the microphone is stopped.
            open = false;
            if (audioThread != null) {
                audioThread.join(1000);
                audioRecord.stop();
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
            // When no frame ever came, the empty reserved file is removed instead of being
            // finished.
            if (writer == null) {
                file.delete();
            } else {
                writer.close();
            }
        }
    }
}

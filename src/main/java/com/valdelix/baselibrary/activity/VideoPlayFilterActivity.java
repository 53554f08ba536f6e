package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.helper.MjpegAvi;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

/**
 * Plays a video that FunctionHelper recorded (Motion-JPEG AVI, read by its content whatever its
 * name ends in) frame by frame at its own rate in the play screen's picture, once. The album
 * hands the file's path in the extra VIDEO_PATH.
 */
public class VideoPlayFilterActivity extends BaseFilterActivity {

    /** Intent extra: the path of the file to play (the album's MediaActivity.VIDEO_PATH). */
    public static final String VIDEO_PATH = "VIDEO_PATH";
    /** Whether the player offers the side-by-side VR view. */
    public static boolean isShowVr = true;

    private TextView positionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        positionTv = findViewById(R.id.play_position_tv);
        findViewById(R.id.play_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View vrBtn = findViewById(R.id.play_vr_btn);
        vrBtn.setVisibility(isShowVr ? View.VISIBLE : View.GONE);
        vrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        v.setSelected(true);
                    }

                    @Override
                    public void onClose() {
                        v.setSelected(false);
                    }
                });
            }
        });
    }

    /**
     * Takes the frames from the file instead of the drone's camera.
     */
    @Override
    protected void runStream() {
        String path = getIntent().getStringExtra(VIDEO_PATH);
        try (MjpegAvi.Reader reader = new MjpegAvi.Reader(new File(path))) {
            int count = reader.getFrameCount();
            long next = System.currentTimeMillis();
            for (int i = 0; i < count && isPlaying(); i++) {
                showFrame(reader.getFrame(i));
                showPosition(getString(R.string.play_position, i + 1, count));
                next += reader.getUsPerFrame() / 1000;
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            }
        } catch (Exception e) {
            LogUtils.e("play " + path, e);
            showPosition(getString(R.string.play_cannot_open));
        }
    }

    private void showPosition(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (positionTv != null) {
                    positionTv.setText(text);
                }
            }
        });
    }
}

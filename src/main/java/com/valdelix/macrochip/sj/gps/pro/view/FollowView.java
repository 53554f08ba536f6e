package com.valdelix.macrochip.sj.gps.pro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valdelix.baselibrary.track.TargetTrackBean;
import com.valdelix.baselibrary.track.TargetTrackView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Overlay on the video for visual tracking: the finger draws the selection box (TargetTrackView),
 * and the tracked box is drawn from the tracker's results.
 */
public class FollowView extends TargetTrackView {

    public FollowView(Context context) {
        super(context);
        // Box drawing is switched on only while tracking runs.
        setTouch(false);
    }

    public void setOnFollowListener(final OnFollowListener onFollowListener) {
        setOnHandRectListener(new OnHandRectListener() {
            @Override
            public void onHandRect(Rect rect) {
                onFollowListener.follow(rect.left, rect.top, rect.width(), rect.height());
            }

            @Override
            public void onTrackStop() {
                onFollowListener.onError();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Redraws so the box follows the finger.
        redraw(new ArrayList<TargetTrackBean>());
        return result;
    }

    public void setFollowRect(Rect rect) {
        setState(1);
        redraw(Collections.singletonList(new TargetTrackBean(rect, 0, null)));
    }

    public void cleanView() {
        clearHandRect();
        redraw(new ArrayList<TargetTrackBean>());
    }

    // Only the newest state waits for the render thread.
    private void redraw(List<TargetTrackBean> list) {
        clear();
        setTargetDetectionList(list);
    }

    public interface OnFollowListener {
        void follow(int x, int y, int w, int h);

        void onError();
    }
}

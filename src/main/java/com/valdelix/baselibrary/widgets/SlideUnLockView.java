package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.R;

/**
 * Slide-to-confirm control: a round thumb on a track. Dragging the thumb from the start to the end
 * of the track calls OnUnLockListener.onSuccess(); letting go earlier springs it back.
 */
public class SlideUnLockView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX;// 滑块左边位置
    private float downOffset;
    private boolean dragging;
    private OnUnLockListener onUnLockListener;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        thumbPaint.setColor(Color.rgb(0x2E, 0xA0, 0x4A));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    private float maxX() {
        return getWidth() - getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        canvas.drawText(getContext().getString(R.string.slide_unlock_hint), getWidth() / 2f,
                r - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.drawCircle(thumbX + r, r, r, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = x >= thumbX && x <= thumbX + getHeight();
                downOffset = x - thumbX;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = Math.max(0, Math.min(maxX(), x - downOffset));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean unlocked = dragging && event.getAction() == MotionEvent.ACTION_UP && thumbX >= maxX();
                dragging = false;
                thumbX = 0;
                invalidate();
                if (unlocked && onUnLockListener != null) {
                    onUnLockListener.onSuccess();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    public interface OnUnLockListener {
        void onSuccess();
    }
}

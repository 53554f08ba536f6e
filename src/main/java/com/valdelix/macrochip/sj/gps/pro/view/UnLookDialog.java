/*
 * A confirm dialog with its window title hidden, showing a layout with a title, a message and a
 * slide-to-unlock control. The views are found once in the constructor, and the setters then write
 * into them. The unlock listener is handed straight to the slider.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Confirm dialog: a title, a message and a slider; sliding it to the end confirms.
 */
public class UnLookDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unlock);
        // findViewById only works after setContentView, so the fields stay null if these lines
        // move above it.
        titleTv = findViewById(R.id.unlock_title_tv);
        messageTv = findViewById(R.id.unlock_message_tv);
        slideUnLockView = findViewById(R.id.unlock_slide_view);
    }

    @Override
    public void setTitle(int titleId) {
        // The override sends the title into the layout's TextView, because the window's own title
        // bar was removed above.
        titleTv.setText(titleId);
    }

    public void setTitle(CharSequence title, int textSizeSp) {
        titleTv.setText(title);
        // TypedValue.COMPLEX_UNIT_SP makes the size scale with the user's font setting; 18 gives
        // 18 sp.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public void setTitle(int titleId, int textSizeSp) {
        // Resolves the string resource first, then reuses the CharSequence overload so sizing is
        // done in one place.
        setTitle(getContext().getText(titleId), textSizeSp);
    }

    public void setMessage(int messageId) {
        messageTv.setText(messageId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener onUnLockListener) {
        slideUnLockView.setOnUnLockListener(onUnLockListener);
    }
}

/*
 * Shows a calibration dialog that cannot be cancelled, with a title, tip icon, picture and message
 * that change between four step types. The caller constructs the dialog and calls show(), which
 * runs onCreate to inflate the layout and cache the three views. The caller then calls
 * setRefreshAnim repeatedly, and the lastType field, which that method reads and writes, makes
 * only a change of type rebuild the views. Types 1, 2 and 4 start the frame animation of the given
 * drawable, while type 3 shows the image without starting anything.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class CalibrationAnimDlalog extends Dialog {

    private Context context;
    private TextView tvMessage;
    private ImageView imageAnim;
    private TextView tvTitle;

    public CalibrationAnimDlalog(Context context) {
        super(context, R.style.calibrationDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root view's own layout params are not applied and
        // the dialog style passed in the constructor governs the window.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_calibation_anim, null);
        setContentView(dialogView);
        // Neither back nor an outside touch closes this dialog, so the caller must dismiss it when
        // calibration ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvMessage = dialogView.findViewById(R.id.tv_message);
        imageAnim = dialogView.findViewById(R.id.image_anim);
        tvTitle = dialogView.findViewById(R.id.tv_title);
    }

    /**
     * Only rebuilds the views when the type differs from the previous call, so repeated polling
     * with the same type does not restart the animation. Types 1, 2 and 4 cast the image to
     * AnimationDrawable, so drawable must be an animation-list there. The message is a string
     * resource. Views exist only after onCreate, so call this after show().
     */
    public void setRefreshAnim(int type, int drawable, int message) {

        // Each branch requires a new type, so if lastType already equals type nothing changes on
        // screen; for example, calls with types 1, 1, 2 rebuild only on the first and third call.
        if (type == 1 && this.lastType != type) {
            Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_1);
            // setCompoundDrawables draws nothing without bounds, so the tip icon is given its
            // intrinsic size first.
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawable1, null, null, null);
            imageAnim.setImageResource(drawable);
            AnimationDrawable ani = (AnimationDrawable) imageAnim.getDrawable();
            ani.start();
            tvTitle.setText(R.string.calibration_title_level);
            tvMessage.setText(message);
        } else if (type == 2 && this.lastType != type) {
            Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_2);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawable1, null, null, null);
            imageAnim.setImageResource(drawable);
            AnimationDrawable ani = (AnimationDrawable) imageAnim.getDrawable();
            ani.start();
            tvTitle.setText(R.string.calibration_title_vertical);
            tvMessage.setText(message);
        } else if (type == 3 && this.lastType != type) {

            Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_1);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawable1, null, null, null);
            // Unlike the other types, there is no cast or start here, so a static image is
            // accepted for type 3.
            imageAnim.setImageResource(drawable);
            tvTitle.setText(R.string.level_title);
            tvMessage.setText(message);
        } else if (type == 4 && this.lastType != type) {
            Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.ic_cal_tip_2);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            tvMessage.setCompoundDrawables(drawable1, null, null, null);
            imageAnim.setImageResource(drawable);
            AnimationDrawable ani = (AnimationDrawable) imageAnim.getDrawable();
            ani.start();
            tvTitle.setText(R.string.calibration_title_vertical);
            // Resolves the message id to text only for the log line; the view itself is set from
            // the id below.
            LogUtils.d("校准的文字", context.getResources().getString(message));
            tvMessage.setText(message);

        }
        // Recorded even for types outside 1 to 4, so calling with type 5 and then the previous
        // type again rebuilds the views.
        this.lastType = type;
    }

    /**
     * Starts at 0, which matches no branch, so the first call with any type from 1 to 4 always
     * rebuilds.
     */
    private int lastType = 0;
}

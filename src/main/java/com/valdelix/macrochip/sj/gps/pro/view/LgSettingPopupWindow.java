/*
 * Builds a full-screen popup for flight limits, with a beginner switch and three sliders for
 * distance, flight altitude and return altitude. Each slider position is its value minus
 * ALTITUDE_MIN, and distance is shown and sent doubled. show() reloads the stored values every
 * time, and the listeners keep return altitude at or below flight altitude and lock the sliders in
 * beginner mode. The save button starts an RxThread subscription with an LgSettingConsumer.
 * sendSuccess then sets the map circle radius, stores the values through SettingSPUtils, closes
 * the popup and disposes the subscription.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.rx.RxThread;
import com.valdelix.macrochip.sj.gps.pro.rx.languang.LgSettingConsumer;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.ws.maplibrary.CustomMapView;

import io.reactivex.disposables.Disposable;

public class LgSettingPopupWindow implements SeekBar.OnSeekBarChangeListener {

    private CustomButton backBtn;
    private Switch noviceSwitch;
    private SeekBar distanceSb;
    private TextView distanceTv;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar returnAltitudeSb;
    private TextView returnAltitudeTv;
    private Button saveBtn;
    private PopupWindow settingFlyParamPw;
    private TextView flightDistanceHintTv;
    private boolean chinese = AppUtils.isChinese();
    private Context context;
    private SettingSPUtils settingSPUtils;

    private Disposable mDisposable;
    private ProgressDialog saveFlyParamPd;
    private boolean sendSuccess;

    private TextView tvWran;
    private LinearLayout mLayoutReturn;

    public LgSettingPopupWindow(Context context) {
        this.context = context;
        settingSPUtils = new SettingSPUtils(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param, null);
        backBtn = contentView.findViewById(R.id.back_btn);
        noviceSwitch = contentView.findViewById(R.id.novice_switch);
        distanceSb = contentView.findViewById(R.id.distance_sb);
        distanceTv = contentView.findViewById(R.id.distance_tv);
        altitudeSb = contentView.findViewById(R.id.altitude_sb);
        altitudeTv = contentView.findViewById(R.id.altitude_tv);
        returnAltitudeSb = contentView.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = contentView.findViewById(R.id.return_altitude_tv);
        saveBtn = contentView.findViewById(R.id.save_btn);
        flightDistanceHintTv = contentView.findViewById(R.id.flight_distance_hint_tv);
        mLayoutReturn = contentView.findViewById(R.id.layout_return);
        tvWran = contentView.findViewById(R.id.tv_warn);
        initView();
        initListener();
        // Created after the listeners that dismiss it are registered, which works because those
        // listeners only run once the popup is shown; focusable true lets the popup take focus and
        // key events.
        settingFlyParamPw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    }

    private void initView() {
        // Maximums are set before progress because SeekBar clamps progress to its max, which
        // defaults to 100; a stored distance of 150 becomes position 140 and would otherwise be
        // cut to 100. Distance 10..200 maps to 0..190, and altitudes 10..120 map to 0..110.
        distanceSb.setMax(200 - ALTITUDE_MIN);
        flightDistanceHintTv.setText(R.string.flight_distance_hint);

        altitudeSb.setMax(120 - ALTITUDE_MIN);
        returnAltitudeSb.setMax(120 - ALTITUDE_MIN);
        noviceSwitch.setChecked(settingSPUtils.isNovice());
        distanceSb.setProgress(settingSPUtils.getDistance() - ALTITUDE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - ALTITUDE_MIN);
        // The label shows twice the stored distance, so a stored 50 shows 100; the same doubling
        // is used when sending and for the map radius.
        distanceTv.setText(settingSPUtils.getDistance() * 2 + "");
        altitudeTv.setText(settingSPUtils.getFlyAltitude() + "");
        returnAltitudeTv.setText(settingSPUtils.getReturnAltitude() + "");
        // Only disables the sliders; they are enabled again only by the positive button of the
        // switch's confirm dialog.
        if (settingSPUtils.isNovice()) {
            distanceSb.setEnabled(false);
            altitudeSb.setEnabled(false);
            returnAltitudeSb.setEnabled(false);
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingFlyParamPw.dismiss();
            }
        });

        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning beginner mode on resets sliders and labels to the SettingSPUtils
                // defaults, and nothing is stored until sendSuccess runs.
                if (b) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);
                    distanceSb.setProgress(SettingSPUtils.DEFAULT_DISTANCE - ALTITUDE_MIN);
                    altitudeSb.setProgress(SettingSPUtils.DEFAULT_FLY_ALTITUDE - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(SettingSPUtils.DEFAULT_RETURN_ALTITUDE - ALTITUDE_MIN);
                    distanceTv.setText(SettingSPUtils.DEFAULT_DISTANCE * 2 + "");
                    altitudeTv.setText(SettingSPUtils.DEFAULT_FLY_ALTITUDE + "");
                    returnAltitudeTv.setText(SettingSPUtils.DEFAULT_RETURN_ALTITUDE + "");
                } else {
                    // Leaving beginner mode needs confirmation, and this dialog cannot be
                    // cancelled, so one of the two buttons decides.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                    builder.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Re-checking fires this listener again with true, which locks the
                            // sliders and restores the defaults.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                        }
                    });
                    builder.show();
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The progress dialog is created on the first save and reused for later ones.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");
                }
                saveFlyParamPd.show();
                // Distance is sent doubled to match the label, while both altitudes are sent as
                // shown.
                LgSettingConsumer consumer = new LgSettingConsumer(getFlyAltitude(), getDistance() * 2, getReturnAltitude());
                // The subscription is kept so that sendSuccess can dispose it once the save
                // completes.
                mDisposable = RxThread.getInstance().getObservable(0, 4, 0, 1000).subscribe(consumer);

            }
        });
        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnAltitudeSb.setOnSeekBarChangeListener(this);
    }

    public void show(View rootView) {
        // Reloads stored values on every show, discarding slider edits left from an earlier
        // opening; because listeners are attached by now, any setProgress that changes a value
        // also refreshes its label through onProgressChanged.
        initView();
        settingFlyParamPw.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Converts slider position back to the real value, so position 40 means 50.
        int progress = i + ALTITUDE_MIN;
        switch (seekBar.getId()) {
            case R.id.distance_sb:
                distanceTv.setText(progress * 2 + "");
                break;
            case R.id.altitude_sb:
                altitudeTv.setText("" + progress);
                break;
            case R.id.return_altitude_sb:
                LogUtils.i(progress, (altitudeSb.getProgress() + ALTITUDE_MIN));
                // Keeps return altitude at or below flight altitude while dragging. With flight at
                // 60, dragging return to 80 snaps it back to position 50 and shows 60, and that
                // setProgress re-enters this method with an allowed value.
                if (progress > (altitudeSb.getProgress() + ALTITUDE_MIN)) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                } else {
                    returnAltitudeTv.setText(progress + "");
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Checks the same limit when either altitude slider is released, since lowering flight
        // altitude below return altitude is not caught in onProgressChanged.
        switch (seekBar.getId()) {
            case R.id.altitude_sb:
            case R.id.return_altitude_sb:
                if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                }
                break;
        }
    }

    /**
     * Each of these getters returns slider position plus ALTITUDE_MIN; getDistance returns the
     * distance before doubling.
     */
    public int getDistance() {
        return distanceSb.getProgress() + ALTITUDE_MIN;
    }

    public int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public void sendSuccess() {
        // The map circle radius is capped at 300 on 5G and at 100 otherwise: distance 190 doubles
        // to 380 and becomes 300 or 100, while 40 doubles to 80 and stays 80 in both cases.
        int distance = getDistance() * 2;
        if (PlayInfo.is5G()) {
            CustomMapView.CIRCLE_RADIUS = distance >= 300 ? 300 : distance;
        } else {
            CustomMapView.CIRCLE_RADIUS = distance >= 100 ? 100 : distance;
        }
        sendSuccess = true;
        // Values are stored only here, so a popup closed with the back button keeps the previously
        // saved settings.
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(getDistance());
        settingSPUtils.setFlyAltitude(getFlyAltitude());
        settingSPUtils.setReturnAltitude(getReturnAltitude());
        if (null != saveFlyParamPd) {
            saveFlyParamPd.dismiss();
        }
        settingFlyParamPw.dismiss();
        // Ends the RxThread subscription started by the save button.
        RxThread.getInstance().dispose(mDisposable);
    }

    /**
     * Offset between slider position and real value, used for distance as well as both altitudes.
     */
    private static int ALTITUDE_MIN = 10;
}

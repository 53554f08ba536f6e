/*
 * Shows a full-screen popup for editing a distance limit, a fly altitude, a return altitude and a
 * beginner switch, then sends them as a 12-byte command through MyApplication.writeTCPCmd. All
 * three seek bars hold the value minus ALTITUDE_MIN, so every read adds it back and every write
 * subtracts it; the distance label shows twice the value. A save starts a SendSetThread that
 * writes the command up to five times, two seconds apart, until the volatile sendSuccess flag
 * turns true. sendSuccess() sets that flag, stores the values in SettingSPUtils, sets the map
 * circle radius and closes the popup; cancel() sets the flag without storing anything.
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
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.TransformationUtils;
import com.ws.maplibrary.CustomMapView;

public class SettingPopupWindow implements SeekBar.OnSeekBarChangeListener {

    private CustomButton backBtn;
    private Switch noviceSwitch;
    private SeekBar distanceSb;
    private TextView distanceTv;
    private SeekBar altitudeSb;
    private TextView altitudeTv;
    private SeekBar returnAltitudeSb;
    private TextView returnAltitudeTv;
    private Button saveBtn;
    private Context context;
    private PopupWindow settingFlyParamPw;
    private ProgressDialog saveFlyParamPd;
    private TextView flightDistanceHintTv;
    /**
     * Only the thread started by sendSettingData() is kept here; a save's thread is never stored,
     * so this field only stops two sendSettingData() threads from running at once.
     */
    private SendSetThread sendSetThread;
    /**
     * Volatile because the sending threads poll it while other threads set it; true stops every
     * running round at its next loop check.
     */
    private volatile boolean sendSuccess;
    /**
     * Read once at construction; it decides byte 8 of every command.
     */
    private boolean chinese = AppUtils.isChinese();
    private SettingSPUtils settingSPUtils;
    /**
     * Offset between progress and real value for all three bars, distance included, so progress 0
     * means 10.
     */
    private static int ALTITUDE_MIN = 10;

    public SettingPopupWindow(Context context) {
        this.context = context;
        settingSPUtils = new SettingSPUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_fly_param, null);
        backBtn = view.findViewById(R.id.back_btn);
        noviceSwitch = view.findViewById(R.id.novice_switch);
        distanceSb = view.findViewById(R.id.distance_sb);
        distanceTv = view.findViewById(R.id.distance_tv);
        altitudeSb = view.findViewById(R.id.altitude_sb);
        altitudeTv = view.findViewById(R.id.altitude_tv);
        returnAltitudeSb = view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = view.findViewById(R.id.return_altitude_tv);
        saveBtn = view.findViewById(R.id.save_btn);
        flightDistanceHintTv = view.findViewById(R.id.flight_distance_hint_tv);
        // initView runs before initListener, so its first setChecked and setProgress calls fire no
        // listeners.
        initView();
        initListener();
        // True makes the popup focusable.
        settingFlyParamPw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    private void initView() {
        // Drone type sets the distance range: type 2 gives progress 0..590, so values 10..600
        // shown as 20..1200; type 1 gives 10..300; any other type 10..200.
        if (MyApplication.DRONE_TYPE == 2) {
            distanceSb.setMax(590);
            flightDistanceHintTv.setText(R.string.flight_distance_hint3);
        } else if (MyApplication.DRONE_TYPE == 1) {
            distanceSb.setMax(290);
            flightDistanceHintTv.setText(R.string.flight_distance_hint2);
        } else {
            distanceSb.setMax(190);
            flightDistanceHintTv.setText(R.string.flight_distance_hint);
        }
        // Both altitude bars span 10..120 after the offset.
        altitudeSb.setMax(110);
        returnAltitudeSb.setMax(110);
        noviceSwitch.setChecked(settingSPUtils.isNovice());
        // Stored values lose the offset here, e.g. a stored altitude of 30 becomes progress 20.
        distanceSb.setProgress(settingSPUtils.getDistance() - ALTITUDE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - ALTITUDE_MIN);
        distanceTv.setText(settingSPUtils.getDistance() * 2 + "");
        altitudeTv.setText(settingSPUtils.getFlyAltitude() + "");
        returnAltitudeTv.setText(settingSPUtils.getReturnAltitude() + "");
        // This only disables the bars; enabling them is left to the Yes button of the
        // beginner-mode dialog.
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
                // Turning beginner mode on locks the bars and moves them to the SettingSPUtils
                // defaults; nothing is stored until sendSuccess() runs.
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
                    // Turning it off asks first; the dialog can't be cancelled, so one of its two
                    // buttons must decide.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(context.getString(R.string.quit_beginner_mode_hint));
                    builder.setNegativeButton(context.getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Re-checking runs this listener again with true, so the bars go back
                            // to the defaults and stay locked.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(context.getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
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
                // The progress dialog is built on the first save and reused after that.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(context);
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage("saving...");
                }
                saveFlyParamPd.show();
                // Resetting the flag lets the new thread loop; each click starts another thread,
                // and all of them share this flag.
                sendSuccess = false;

                new SendSetThread().start();
            }
        });

        distanceSb.setOnSeekBarChangeListener(this);
        altitudeSb.setOnSeekBarChangeListener(this);
        returnAltitudeSb.setOnSeekBarChangeListener(this);
    }

    public void show(View view) {
        // Reloads the stored values on every show, so slider changes that were never saved are
        // dropped.
        initView();
        settingFlyParamPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Shifts the raw progress to the real value before it is shown.
        i = i + ALTITUDE_MIN;
        switch (seekBar.getId()) {
            case R.id.distance_sb:
                distanceTv.setText((i * 2) + "");
                break;
            case R.id.altitude_sb:
                altitudeTv.setText(i + "");
                break;
            case R.id.return_altitude_sb:
                LogUtils.i(i, altitudeSb.getProgress() + ALTITUDE_MIN);
                // Keeps the return altitude at or below the fly altitude: with altitude progress
                // 40 (value 50), dragging the return bar to value 70 snaps it back to progress 40
                // and shows 50.
                if (i > altitudeSb.getProgress() + ALTITUDE_MIN) {
                    // setProgress calls this method again with value 50, which takes the else
                    // branch and shows the same text.
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                } else {
                    returnAltitudeTv.setText(i + "");
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Covers lowering the fly altitude under the return altitude, which onProgressChanged does
        // not check for the altitude bar; e.g. altitude 30 with return 50 pulls the return bar
        // down to 30.
        switch (seekBar.getId()) {
            case R.id.return_altitude_sb:
            case R.id.altitude_sb:
                if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                    returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    returnAltitudeTv.setText((altitudeSb.getProgress() + ALTITUDE_MIN) + "");
                }
                break;
        }
    }

    public int getDistance() {
        // Each getter adds the offset back, so these return the real values read live from the
        // bars.
        return distanceSb.getProgress() + ALTITUDE_MIN;
    }

    public int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + ALTITUDE_MIN;
    }

    public void sendSuccess() {
        // The radius is the doubled distance, capped at 300 on 5G and at 100 otherwise; e.g.
        // distance 80 gives 160, kept on 5G and cut to 100 otherwise.
        int radius = getDistance() * 2;
        if (PlayInfo.is5G()) {
            CustomMapView.CIRCLE_RADIUS = radius >= 300 ? 300 : radius;
        } else {
            CustomMapView.CIRCLE_RADIUS = radius >= 100 ? 100 : radius;
        }
        // The flag is set before storing, so the sending threads stop at their next check.
        sendSuccess = true;
        settingSPUtils.setNovice(noviceSwitch.isChecked());
        settingSPUtils.setDistance(getDistance());
        settingSPUtils.setFlyAltitude(getFlyAltitude());
        settingSPUtils.setReturnAltitude(getReturnAltitude());
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        settingFlyParamPw.dismiss();
    }

    /**
     * Ends the sends of every round at its next wake, as a success would; the screen calls it when
     * it closes, so no round sends the settings it showed after a later save.
     */
    public void cancel() {
        sendSuccess = true;
    }

    public void sendSettingData() {
        if (sendSetThread == null) {
            sendSuccess = false;
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }

    private class SendSetThread extends Thread {
        @Override
        public void run() {
            int index = 0;
            // index++ < 5 allows at most five writes; the flag is tested before each one, so a
            // success during the two-second sleep prevents the next write.
            while (index++ < 5 && !sendSuccess) {
                byte[] data = new byte[12];
                // Bytes 0 to 3 are fixed and are sent the same in every command.
                data[0] = (byte) 0x5a;
                data[1] = (byte) 0x55;
                data[2] = (byte) 0x08;
                data[3] = (byte) 0x06;
                // The cast fits in one byte because the fly altitude is at most 120.
                data[4] = (byte) getFlyAltitude();
                int distance = getDistance();
                // Distance can reach 600, more than one byte holds, so byte 5 stops at 0xFA while
                // bytes 9 and 10 carry the full doubled distance.
                if (distance > 250) {//特殊处理 当距离大于250米时 发送 0xFA
                    data[5] = (byte) 0xFA;
                } else {
                    data[5] = (byte) distance;
                }
                data[6] = (byte) getReturnAltitude();

                // Byte 7 takes one of two fixed values depending on the switch's current state,
                // not the stored one.
                if (noviceSwitch.isChecked()) {
                    data[7] = (byte) 0x2F;
                } else {
                    data[7] = (byte) 0x20;
                }

                if (chinese) {
                    data[8] = (byte) 0x01;
                } else {
                    data[8] = (byte) 0x00;
                }
                // The doubled distance, e.g. 600 becoming 1200, fits easily in a short and is
                // split into two bytes by TransformationUtils.shortToByte.
                byte[] distanceByte = TransformationUtils.shortToByte((short) (getDistance() * 2));
                data[9] = distanceByte[0];
                data[10] = distanceByte[1];

                // last byte: XOR checksum over bytes 2..10
                for (int i = 2; i < data.length - 1; i++) {
                    // Seeding with byte 2 instead of starting from zero gives the same XOR result.
                    if (i == 2) {
                        data[data.length - 1] = data[i];
                    } else {
                        data[data.length - 1] = (byte) (data[data.length - 1] ^ data[i]);
                    }
                }
                // Each attempt is logged with the full command in hex before it is written.
                LogRecordUtils.addLog(String.format("设置数据:%s chinese:%s", ObjectUtils.bytesToHexString(data), chinese));
                MyApplication.getInstance().writeTCPCmd(data);
                try {
                    // An interruption is only logged, and the loop goes on to its next attempt.
                    sleep(2000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }
            // Clearing the field lets sendSettingData() start a new thread after this one ends; a
            // save's own thread leaves the field to the thread that sendSettingData() started.
            if (sendSetThread == this) {
                sendSetThread = null;
            }
        }
    }
}

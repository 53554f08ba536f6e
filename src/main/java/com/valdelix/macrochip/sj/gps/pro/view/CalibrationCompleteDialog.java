/*
 * Shows a dialog for a finished calibration, with a message chosen by type: 1 shows the level text
 * and any other value shows the calibration text. setComplete uses the view cached in onCreate, so
 * it must be called after show().
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

public class CalibrationCompleteDialog extends Dialog{

    private Context context;
    private TextView tvMessage;
    public CalibrationCompleteDialog(Context context) {
        super(context, R.style.calibrationDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_calibation_complete, null);
        setContentView(dialogView);
        tvMessage = dialogView.findViewById(R.id.tv_message);
    }

    /**
     * Starts at 0, so a first call with type 0 leaves the layout's default text in place.
     */
    private int lastType = 0;

    public void setComplete(int type){

        if(lastType!=type){
            if (type == 1){
                tvMessage.setText(R.string.level_complete);
            }else {
                tvMessage.setText(R.string.calibration_complete);
            }
        }

        lastType = type;
    }
}

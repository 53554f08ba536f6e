/*
 * Shows a calibration dialog that cannot be cancelled, with a single message line that callers
 * update through setMsg once it is showing.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;

public class CalibrationDlalog extends Dialog{

    private Context context;
    TextView tvMessage;
    public CalibrationDlalog(Context context) {
        super(context, R.style.calibrationDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_calibation, null);
        setContentView(dialogView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvMessage = dialogView.findViewById(R.id.tv_message);
    }

    public void setMsg(String message){

        // Before onCreate has run the view is null and the message is dropped rather than stored,
        // so text set before show() never appears.
        if (tvMessage != null){
            tvMessage.setText(message);
        }

    }
}

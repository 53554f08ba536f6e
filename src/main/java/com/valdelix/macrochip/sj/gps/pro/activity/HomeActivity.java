package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.email.ConfigSPUtils;
import com.valdelix.macrochip.sj.gps.pro.email.ConnectionUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.ProtocolEnum;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

/**
 * The launcher screen: opens the control screen of the connected drone's protocol, quick start,
 * the tutorials and support, and refreshes the config.
 */
public class HomeActivity extends BaseActivity {

    private final Handler configHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                ConfigSPUtils.getInstance().updateJson((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_home);
        findViewById(R.id.home_control_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(controlScreen());
            }
        });
        findViewById(R.id.home_quick_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QuickStartActivity.class);
            }
        });
        findViewById(R.id.home_tutorials_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(VideoUrlActivity.class);
            }
        });
        findViewById(R.id.home_support_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SupportActivity.class);
            }
        });
        ConnectionUtils.updateConfig(configHandler);
        // The map of the control screens shows the phone and the drone only with this permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MyApplication reads SHI_JI frames (and so detects the protocol) only while a listener is set.
        MyApplication.getInstance().setAnalysisListener(new AnalysisListener() {
            @Override
            public void data(int type, byte[] data) {
            }
        });
    }

    /**
     * The detected protocol's screen; before a frame arrived, the product stored at the last
     * detection (SHI_JI when none).
     */
    private Class<?> controlScreen() {
        SettingSPUtils settings = new SettingSPUtils(this);
        ProtocolEnum protocol = MyApplication.protocol;
        if (protocol == ProtocolEnum.NONE) {
            protocol = ProtocolEnum.getProtocol(settings.getProduct());
        } else {
            settings.setProduct(protocol.getIndex());
        }
        return protocol == ProtocolEnum.LAN_GUANG ? LgControlActivity.class : ControlActivity.class;
    }
}

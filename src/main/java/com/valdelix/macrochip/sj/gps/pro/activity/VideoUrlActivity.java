/*
 * Lists tutorial videos as images: tapping one opens a web address through IntentUtils.openWeb,
 * and the back button closes the screen. Every bound click goes to onClick, which switches on the
 * view id.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.IntentUtils;

public class VideoUrlActivity extends BaseActivity {

    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.ivVideo1)
    ImageView ivVideo1;
    @BindView(R.id.ivVideo3)
    ImageView ivVideo3;
    @BindView(R.id.ivVideo2)
    ImageView ivVideo2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_video_url);
        ButterKnife.bind(this);
    }

    /**
     * Passes this activity as the context that IntentUtils.openWeb needs to start the browser
     * intent.
     */
    private void openUrl(String url) {
        IntentUtils.openWeb(this, url);
    }

    @OnClick({R.id.back_btn, R.id.ivVideo1, R.id.ivVideo2, R.id.ivVideo3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ivVideo1:
                // For the first video, AppUtils.isChinese() chooses between two addresses on
                // different hosts. The second video has a single address for every locale.
                if (AppUtils.isChinese())
                    openUrl("https://v.qq.com/x/page/z07953fwp5e.html");
                else
                    openUrl("https://youtu.be/72uhdftauVI");
                break;
            case R.id.ivVideo2:
                openUrl("https://youtu.be/IosWxCE-w98");
                break;
        }
    }
}

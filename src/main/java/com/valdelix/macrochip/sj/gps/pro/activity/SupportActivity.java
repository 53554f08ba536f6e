/*
 * Shows support contacts whose text depends on the drone type, and turns a tap on a contact's text
 * into an email, web or dial intent. onCreate fills the TextViews with one of two contact sets.
 * Types other than 0, 3 and 4 also hide several rows. openLink reads the tapped text and
 * dispatches on what it contains. onClick handles the back button and a rapid-tap sequence on the
 * log icon that opens LogListActivity.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

public class SupportActivity extends BaseActivity {


    @BindView(R.id.layoutHs)
    LinearLayout layoutHs;
    @BindView(R.id.tv_ca)
    TextView tvCa;
    @BindView(R.id.tv_us)
    TextView tvUs;
    @BindView(R.id.tv_ja)
    TextView tvJa;
    @BindView(R.id.tv_eu)
    TextView tvEu;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_facebook)
    TextView tvFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support);
        ButterKnife.bind(this);

        // Types 0, 3 and 4 share one contact set that includes the CA row. Every other type hides
        // the telephone text (INVISIBLE keeps its space), the layoutHs container and the CA row,
        // and gets a different set of addresses.
        if(MyApplication.DRONE_TYPE == 0|| MyApplication.DRONE_TYPE == 3|| MyApplication.DRONE_TYPE == 4){
            tvFacebook.setText("https://www.facebook.com/groups/100000000000000/");
            tvUs.setText("usa@brand-one.example");
            tvJa.setText("jp@brand-one.example");
            tvEu.setText("eu@brand-one.example");
            tvCa.setText("ca@brand-one.example");
        }else{
            tvTel.setVisibility(View.INVISIBLE);
            layoutHs.setVisibility(View.GONE);
            tvCa.setVisibility(View.GONE);
            tvFacebook.setText("https://www.facebook.com/BrandTwoToys/");
            tvUs.setText("usa@brand-two.example");
            tvJa.setText("jp@brand-two.example");
            tvEu.setText("eu@brand-two.example");
        }
    }

    /**
     * Check order decides ties: '@' is tested first, so text holding both '@' and "https" opens
     * email. Text with none of the three markers, or a view that is not a TextView, does nothing.
     */
    public void openLink(View view){
        if(view instanceof TextView){
            String str = ((TextView) view).getText().toString();
            LogUtils.i(str);
            if(str.contains("@")){
                openEmail(str);
            }else if(str.contains("https")){
                openWeb(str);
            }else if(str.contains("888")){
                openPhone(str);
            }
        }
    }
    //打开网页
    private void openWeb(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    //打开邮箱
    private void openEmail(String email){
        // An address such as name@host becomes mailto:name@host. ACTION_SENDTO with a mailto URI
        // targets email apps.
        String mailUrl = "mailto:" + email;
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse(mailUrl));
        // With no app that handles mailto, nothing opens.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    //打开电话
    private void openPhone(String tel){
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        String phoneUrl = "tel:" + tel;
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse(phoneUrl));
        startActivity(i);
    }

    @OnClick({R.id.back_btn, R.id.iv_log})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_log:
                // A tap less than 700 ms after the previous one adds one to clickCount, and a
                // slower tap resets it to 0. The first tap of a run leaves the count at 0, so nine
                // taps are needed, each within 700 ms of the last, before the count reaches 8. The
                // count is then reset, so the next opening needs another nine.
                long nowTime = System.currentTimeMillis();
                if (nowTime - clickTime < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = nowTime;
                if (clickCount >= 8) {
                    clickCount = 0;
                    startActivity(LogListActivity.class);
                }
                break;
        }
    }

    /**
     * clickTime is the wall-clock time in ms of the last log-icon tap; 0 means none yet, so the
     * first tap always resets clickCount.
     */
    private long clickTime = 0;
    private int clickCount = 0;
}

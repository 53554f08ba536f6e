/*
 * Extends the media screen with an overlay button that offers to compose an email. onCreate adds
 * the hidden button and starts location updates. It also reads the saved show and tap counters and
 * a JSON config from ConfigSPUtils, which supplies the button label, dialog message and email
 * fields in Japanese or English. Each location fix reverse-geocodes the country; outside China the
 * button may appear, subject to the config flag, an English language setting and the counters,
 * whose changes are saved right away. Tapping it opens a yes/no dialog whose yes answer starts a
 * mailto intent, and onDestroy stops the location updates.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.bravetra.activity.MediaActivity;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.email.ConfigBean;
import com.valdelix.macrochip.sj.gps.pro.email.ConfigSPUtils;
import com.valdelix.macrochip.sj.gps.pro.email.LanguageUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.XLocationUtils;

public class MyMediaActivity extends MediaActivity {

    /**
     * Without a return activity, no RETURN_ACTIVITY extra is added.
     */
    public static Intent intent(Context context, String mediaPath) {
        return intent(context, null, mediaPath);
    }

    /**
     * The return activity is stored as its class name string, since an intent extra cannot hold a
     * Class directly.
     */
    public static Intent intent(Context context, Class<? extends Activity> returnActivity, String mediaPath) {
        Intent intent = new Intent(context, MyMediaActivity.class);
        intent.putExtra("MEDIA_PATH", mediaPath);
        if (returnActivity != null) {
            intent.putExtra("RETURN_ACTIVITY", returnActivity.getName());
        }

        return intent;
    }

    /**
     * Created in code rather than from a layout, and hidden until showButton makes it visible.
     */
    private Button button;

    private XLocationUtils locationUtils;
    /**
     * Starts true so the button stays hidden until a location fix places the device outside China.
     */
    private boolean isInChine = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content root is a FrameLayout, so FrameLayout.LayoutParams apply and the button is
        // drawn over the top-left of the media view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        button = new Button(this);
        button.setBackgroundResource(R.drawable.ic_activity_button);
        button.setTextColor(Color.BLACK);
        button.setVisibility(View.GONE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // 48 dp high with a 60 dp left margin: at density 3 that is 144 px and 180 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(this, 48));
        params.leftMargin = ViewUtils.dp2px(this, 60f);
        viewGroup.addView(button, params);

        locationUtils = new XLocationUtils(this);
        locationUtils.loadLocationUpdates();
        locationUtils.setXLocationListener(mXLocationListener);
        // Both counters come from ConfigSPUtils and are saved back on change, so their limits
        // count across openings of the screen.
        showCount = ConfigSPUtils.getInstance().getShowCount();
        clickCount = ConfigSPUtils.getInstance().getClickCount();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                ConfigSPUtils.getInstance().setClickCount(clickCount);
                // The fifth tap hides the button and showButton will not show it again, since
                // clickCount is no longer below 5; the dialog still opens for that tap.
                if (clickCount >= 5) {
                    button.setVisibility(View.GONE);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MyMediaActivity.this);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton(R.string.send_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the email fields picked from the config in onCreate.
                        composeEmail(new String[]{sendEmail}, sendSubject, sendText);
                    }
                });

                builder.setNegativeButton(R.string.send_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        String s = ConfigSPUtils.getInstance().getJson();
        // isShow, read from the parsed config, gates showButton.
        ConfigBean configBean = new Gson().fromJson(s, ConfigBean.class);
        isShow = configBean.isShow();
        // Japanese content is used when the device language is Japanese and that block exists;
        // English only when its button text is non-empty; otherwise the label and email fields
        // stay unset.
        if (LanguageUtils.isJapanese() && configBean.getJapanese() != null) {
            ConfigBean.ContentBean contentBean = configBean.getJapanese();
            button.setText(contentBean.getButton_text());
            dialogMessage = contentBean.getDialog_message();
            sendEmail = contentBean.getEmail();
            sendSubject = contentBean.getEmail_title();
            sendText = contentBean.getEmail_message();
        } else if (configBean.getEnglish() != null && !TextUtils.isEmpty(configBean.getEnglish().getButton_text())) {
            ConfigBean.ContentBean contentBean = configBean.getEnglish();
            button.setText(contentBean.getButton_text());
            dialogMessage = contentBean.getDialog_message();
            sendEmail = contentBean.getEmail();
            sendSubject = contentBean.getEmail_title();
            sendText = contentBean.getEmail_message();
        }
    }


    XLocationUtils.XLocationListener mXLocationListener = new XLocationUtils.XLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Country country = ReverseGeocodingUtils.getCountry(MyMediaActivity.this, location);
            // A null country leaves isInChine unchanged.
            if (country != null) {
                String code = country.getId();
                code = code.toLowerCase();
                // A Chinese app language counts as China whatever the code, so code "us" with
                // Chinese language still gives true.
                isInChine = "cn".equals(code) || AppUtils.isChinese();
            }
            // An update outside China calls showButton unless the button already shows, so each
            // opening of the screen uses up at most one of the 10 showings.
            if (!isInChine && button.getVisibility() != View.VISIBLE) {
                showButton();
            }
        }
    };

    /**
     * Saved counts: showings are capped at 10 and taps at 5.
     */
    private int showCount;
    private int clickCount;
    private boolean isShow = false;

    private String dialogMessage;
    private String sendEmail;
    private String sendSubject;
    private String sendText;

    /**
     * Showing needs English, the config flag and both counters under their caps; with showCount 9
     * the button shows once more and 10 is saved, after which every call hides it.
     */
    private void showButton() {
        if (LanguageUtils.isEnglish() && isShow && showCount < 10 && clickCount < 5) {
            showCount += 1;
            ConfigSPUtils.getInstance().setShowCount(showCount);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }


    /**
     * Overrides the email method of the base screen so the yes answer opens a mail app with the
     * address, subject and body already filled in.
     */
    @Override
    public void composeEmail(String[] addresses, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With no app that handles mailto, nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix still asked for would reach this screen after it is gone.
        locationUtils.removeLocationUpdates();
    }

}

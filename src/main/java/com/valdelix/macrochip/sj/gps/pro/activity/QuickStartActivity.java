/*
 * Shows a vertically paged set of guide images chosen by the global MyApplication.DRONE_TYPE, with
 * a button that steps down one page or jumps back to the first. onCreate fills imageList and,
 * under a German default locale, trims it to one image and hides the button. It then hands the
 * list to ImageAdapter in initView and wires the listeners in setListener. The button's tag is the
 * shared state: the page-change listener sets it to 0 while pages remain below and to 1 on the
 * last page, and the click handler reads it to pick the direction.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.adapter.ImageAdapter;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickStartActivity extends BaseActivity {

    @BindView(R.id.back_btn)
    ImageButton backBtn;
    @BindView(R.id.scroll_btn)
    CustomButton scrollBtn;
    @BindView(R.id.image_vp)
    VerticalViewPager imageVp;
    @BindView(R.id.title_tv)
    TextView titleTv;

    /**
     * Drawable resource ids in display order; onPageSelected also reads its size to find the last
     * page index.
     */
    private List<Integer> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_quick_start);
        // Binding must follow setContentView because it looks up views in the inflated layout, and
        // scrollBtn is needed below by the German branch.
        ButterKnife.bind(this);
        imageList = new ArrayList<>();


        // Each DRONE_TYPE from 0 to 4 adds seven images; any other value leaves the list empty, so
        // the pager shows no pages.
        if (MyApplication.DRONE_TYPE == 0) {
            imageList.add(R.drawable.img_1_itme1);
            imageList.add(R.drawable.img_1_itme2);
            imageList.add(R.drawable.img_1_itme3);
            imageList.add(R.drawable.img_1_itme4);
            imageList.add(R.drawable.img_1_itme5);

            imageList.add(R.drawable.img_1_itme6);
            imageList.add(R.drawable.img_1_itme7);


        } else if (MyApplication.DRONE_TYPE == 1) {
            imageList.add(R.drawable.img_2_itme1);
            imageList.add(R.drawable.img_2_itme2);
            imageList.add(R.drawable.img_2_itme3);
            imageList.add(R.drawable.img_2_itme4);
            imageList.add(R.drawable.img_2_itme5);
            imageList.add(R.drawable.img_2_itme6);
            imageList.add(R.drawable.img_2_itme7);


        } else if (MyApplication.DRONE_TYPE == 2) {
            imageList.add(R.drawable.img_2_itme1);
            imageList.add(R.drawable.img_3_itme2);
            imageList.add(R.drawable.img_3_itme3);
            imageList.add(R.drawable.img_3_itme4);
            imageList.add(R.drawable.img_3_itme5);
            imageList.add(R.drawable.img_3_itme6);
            imageList.add(R.drawable.img_3_itme7);


        } else if (MyApplication.DRONE_TYPE == 3) {
            imageList.add(R.drawable.img_1_itme1);
            imageList.add(R.drawable.img_4_item2);
            imageList.add(R.drawable.img_4_item3);
            imageList.add(R.drawable.img_4_item4);
            imageList.add(R.drawable.img_4_item5);
            imageList.add(R.drawable.img_4_item6);
            imageList.add(R.drawable.img_4_item7);


        } else if (MyApplication.DRONE_TYPE == 4) {
            imageList.add(R.drawable.img_1_itme1);
            imageList.add(R.drawable.img_5_item2);
            imageList.add(R.drawable.img_5_item3);
            imageList.add(R.drawable.img_5_item4);
            imageList.add(R.drawable.img_5_item5);
            imageList.add(R.drawable.img_5_item6);
            imageList.add(R.drawable.img_5_item7);
        }

        // A German locale cuts the list to its first entry, so seven ids become one. With a single
        // page the scroll button has nowhere to go, so it is hidden. On an empty list the loop
        // does nothing.
        if (isGerman()) {
            while (imageList.size() > 1) {
                imageList.remove(imageList.size() - 1);
            }
            scrollBtn.setVisibility(View.GONE);
        }

        // initView and setListener run after trimming, so the adapter and the last-page check both
        // see the final list.
        initView();
        setListener();
    }

    private void initView() {
        // Tag 0 means step down. It matches the first page shown, which is not the last unless the
        // list has one entry.
        scrollBtn.setTag(0);
        imageVp.setAdapter(new ImageAdapter(getContext(), imageList));
    }

    /**
     * Reads Locale.getDefault on each call, so a locale change is seen the next time it is called;
     * any language code containing "ja" matches.
     */
    public static boolean isJP() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language.contains("ja");
    }

    /**
     * Works like isJP but matches "de". onCreate uses it to decide whether to trim the list.
     */
    public static boolean isGerman() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language.contains("de");
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        scrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be an Integer for this cast; it is set in initView and
                // onPageSelected. With seven images, a tap on page 6 (tag 1) returns to page 0,
                // and a tap on any earlier page moves down one.
                if ((Integer) scrollBtn.getTag() == 0) {
                    imageVp.setCurrentItem(imageVp.getCurrentItem() + 1);
                } else {
                    imageVp.setCurrentItem(0);
                }
            }
        });

        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // With seven images the last index is 6: pages 0 to 5 show the down arrow and set
                // tag 0, and page 6 shows the up arrow and sets tag 1.
                if (i < imageList.size() - 1) {
                    //未到底
                    scrollBtn.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollBtn.setTag(0);
                } else {
                    //底部
                    scrollBtn.setImageResource(R.drawable.ic_scroll_up);
                    scrollBtn.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

}

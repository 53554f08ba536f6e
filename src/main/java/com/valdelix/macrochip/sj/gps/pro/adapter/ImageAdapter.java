/*
 * Feeds a ViewPager with one page per drawable id, building every ImageView once in the
 * constructor and reusing it whenever the pager asks for that position. instantiateItem binds the
 * drawable and attaches the cached view, and destroyItem detaches that same view. isViewFromObject
 * can compare by identity because the view itself is returned as the page key.
 */
package com.valdelix.macrochip.sj.gps.pro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    private List<ImageView> views;
    private List<Integer> imageIds;

    public ImageAdapter(Context context, List<Integer> imageIds) {
        this.imageIds = imageIds;
        this.views = new ArrayList<>();
        // The page count is fixed here: views gets one entry per id, so later changes to the
        // imageIds list do not change getCount.
        for (int i = 0; i < imageIds.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * destroyItem负责移除ImageView
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    /**
     * instantiateItem方法负责每个View的实例化
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = views.get(position);
        // Page 0 uses setImageResource, so FIT_XY scaling and the 52dp top padding shape it; every
        // other page sets the drawable as its background, which fills the whole view and ignores
        // that padding.
        if (position == 0) {
            imageView.setPadding(0, ViewUtils.dp2px(container.getContext(), 52), 0, 0);
            imageView.setImageResource(imageIds.get(position));
        } else {
            imageView.setBackgroundResource(imageIds.get(position));
        }
        container.addView(imageView);
        return imageView;
    }

    /**
     * 判断view和object是否是关联的
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

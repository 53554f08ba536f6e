/*
 * Binds VideoUrlActivity's five views by id and attaches click listeners to four of them, the back
 * button and the three video images, each forwarding to target.onClick. Each clickable view is
 * found once with findRequiredView, then castView checks its type for the field. The same
 * reference is kept in one of the view2131296333 to view2131296459 fields so unbind can detach its
 * listener. unbind nulls the activity fields, removes each listener and clears the references, and
 * a second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

public class VideoUrlActivity_ViewBinding implements Unbinder {
    private VideoUrlActivity target;

    public VideoUrlActivity_ViewBinding(VideoUrlActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VideoUrlActivity_ViewBinding(VideoUrlActivity target, View source) {
        this.target = target;
        // Throws if the id is absent. The description names both the field and the method this
        // view serves, so the error points at either use.
        View view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        // castView throws when the found view is not the requested class, rather than assigning a
        // wrong type.
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        view2131296333 = view;
        // The listener captures the constructor parameter, so it calls the activity directly for
        // each accepted click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // frameLayout gets no listener, so one findRequiredViewAsType call both finds and casts
        // it.
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
        // The local view variable is reused for each clickable view; its current value is copied
        // into a field before the next lookup overwrites it.
        view = Utils.findRequiredView(source, R.id.ivVideo1, "field 'ivVideo1' and method 'onClick'");
        target.ivVideo1 = Utils.castView(view, R.id.ivVideo1, "field 'ivVideo1'", ImageView.class);
        view2131296457 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivVideo2, "field 'ivVideo2' and method 'onClick'");
        target.ivVideo2 = Utils.castView(view, R.id.ivVideo2, "field 'ivVideo2'", ImageView.class);
        view2131296458 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivVideo3, "field 'ivVideo3' and method 'onClick'");
        target.ivVideo3 = Utils.castView(view, R.id.ivVideo3, "field 'ivVideo3'", ImageView.class);
        view2131296459 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

    }

    @Override
    public void unbind() {
        VideoUrlActivity activity = this.target;
        // target is nulled on the first call, so calling unbind again throws here.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        activity.backBtn = null;
        activity.frameLayout = null;
        activity.ivVideo1 = null;
        activity.ivVideo2 = null;
        activity.ivVideo3 = null;

        // Each stored view has its listener removed before its reference is cleared, so no click
        // can reach the activity after unbind.
        view2131296333.setOnClickListener(null);
        view2131296333 = null;
        view2131296457.setOnClickListener(null);
        view2131296457 = null;
        view2131296458.setOnClickListener(null);
        view2131296458 = null;
        view2131296459.setOnClickListener(null);
        view2131296459 = null;
    }


    /**
     * These fields hold only the views that got listeners and are read only by unbind.
     */
    private View view2131296333;
    private View view2131296457;
    private View view2131296458;
    private View view2131296459;

}

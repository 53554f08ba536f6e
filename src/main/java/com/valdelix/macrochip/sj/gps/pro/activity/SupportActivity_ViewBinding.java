/*
 * Connects SupportActivity to its layout for ButterKnife. The constructor looks up seven views by
 * id and assigns them to the activity's fields, then attaches DebouncingOnClickListener instances
 * to the log icon and the back button, each forwarding to target.onClick. unbind nulls the fields,
 * detaches both listeners and drops the target, and a second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class SupportActivity_ViewBinding implements Unbinder {
    private SupportActivity target;
    public SupportActivity_ViewBinding(SupportActivity target) {
        this(target,target.getWindow().getDecorView());
    }

    /**
     * The anonymous listeners capture this constructor parameter, not the target field. Clearing
     * the field in unbind does not cut them off, which is why unbind also detaches them.
     */
    public SupportActivity_ViewBinding(SupportActivity target,View socurce){
        this.target = target;
        target.layoutHs= Utils.findRequiredViewAsType(socurce, R.id.layoutHs, "field 'layoutHs'", LinearLayout.class);
        target.tvTel= Utils.findRequiredViewAsType(socurce, R.id.tv_tel, "field 'tvTel'", TextView.class);
        target.tvUs= Utils.findRequiredViewAsType(socurce, R.id.tv_us, "field 'tvUs'", TextView.class);
        target.tvJa= Utils.findRequiredViewAsType(socurce, R.id.tv_ja, "field 'tvJa'", TextView.class);
        target.tvEu= Utils.findRequiredViewAsType(socurce, R.id.tv_eu, "field 'tvEu'", TextView.class);
        target.tvCa= Utils.findRequiredViewAsType(socurce, R.id.tv_ca, "field 'tvCa'", TextView.class);
        target.tvFacebook= Utils.findRequiredViewAsType(socurce, R.id.tv_facebook, "field 'tvFacebook'", TextView.class);
        // The view2131296462 field keeps the log icon view only so unbind can remove its listener;
        // view2131296333 does the same for the back button.
        view2131296462= Utils.findRequiredView(socurce, R.id.iv_log, "method 'onClick'");
        view2131296462.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onClick switches on the view id, so both listeners can share it.
                target.onClick(p0);
            }
        });
        view2131296333 = Utils.findRequiredView(socurce, R.id.back_btn, "method 'onClick'");
        view2131296333.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
    @Override
    public void unbind() {
        SupportActivity activity =target;
        // target is nulled on the first call, so a repeated unbind fails fast here.
        if (activity==null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        target =null;
        activity.layoutHs=null;
        activity.tvCa =null;
        activity.tvUs=null;
        activity.tvJa=null;
        activity.tvEu = null;
        activity.tvTel = null;
        activity.tvFacebook = null;
        // Listeners are removed before the references are dropped, so the views no longer call
        // into the unbound activity.
        view2131296462.setOnClickListener(null);
        view2131296462 = null;
        view2131296333.setOnClickListener(null);
        view2131296333 =null;
    }

    private View view2131296333;
    private View view2131296462;

}

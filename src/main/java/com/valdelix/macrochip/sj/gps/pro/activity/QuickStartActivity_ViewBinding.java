/*
 * Implements ButterKnife's Unbinder for QuickStartActivity. The constructor looks up four views by
 * id under the given root and assigns them to the activity's fields, and unbind clears those
 * fields and the target.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

public class QuickStartActivity_ViewBinding implements Unbinder {


  private QuickStartActivity target;
  public QuickStartActivity_ViewBinding(QuickStartActivity target) {
    // Uses the window's decor view as the root, so the lookup covers the whole content view set by
    // the activity.
    this(target,target.getWindow().getDecorView());
  }

  public QuickStartActivity_ViewBinding(QuickStartActivity target,View source){
    this.target = target;

    // Throws if the id is absent or the view is not of the requested class, instead of leaving the
    // field null.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
    target.scrollBtn= Utils.findRequiredViewAsType(source, R.id.scroll_btn, "field 'scrollBtn'",CustomButton.class);
    target.imageVp= Utils.findRequiredViewAsType(source, R.id.image_vp, "field 'imageVp'",VerticalViewPager.class);
    target.titleTv= Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'",TextView.class);
  }

  @Override
  public void unbind() {
    QuickStartActivity activity =this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (activity==null){
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    activity.backBtn=null;
    activity.scrollBtn =null;
    activity.imageVp=null;
    activity.titleTv=null;
  }
}

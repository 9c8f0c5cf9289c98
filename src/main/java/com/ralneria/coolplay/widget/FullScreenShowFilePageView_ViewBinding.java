/*
 * Binds FullScreenShowFilePageView's pager, frame and background fields by id and sets them back
 * to null on unbind; a missing id fails while binding.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class FullScreenShowFilePageView_ViewBinding implements Unbinder {
  private FullScreenShowFilePageView target;

  @UiThread
  public FullScreenShowFilePageView_ViewBinding(FullScreenShowFilePageView target) {
    this(target, target);
  }

  @UiThread
  public FullScreenShowFilePageView_ViewBinding(FullScreenShowFilePageView target, View source) {
    this.target = target;

    target.vp_bigPicture = Utils.findRequiredViewAsType(source, R.id.pager_big_picture, "field 'vp_bigPicture'", ViewPager.class);
    // The frame is looked up as a plain View, so its type is not checked.
    target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenShowFilePageView target = this.target;
    // Dropping the target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_bigPicture = null;
    target.fl_bigPicture = null;
    target.iv_background = null;
  }
}

/*
 * Looks up the three views of ChatFileShowPageView by id in a source view and assigns them to its
 * fields. Utils fails if a view is missing or has the wrong type. unbind clears the fields again,
 * and the one-argument constructor uses the target itself as the source.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class ChatFileShowPageView_ViewBinding implements Unbinder {
  private ChatFileShowPageView target;

  public ChatFileShowPageView_ViewBinding(ChatFileShowPageView target) {
    this(target, target);
  }

  public ChatFileShowPageView_ViewBinding(ChatFileShowPageView target, View source) {
    this.target = target;

    target.vp_bigPicture = Utils.findRequiredViewAsType(source, R.id.pager_big_picture, "field 'vp_bigPicture'", ViewPager.class);
    target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatFileShowPageView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_bigPicture = null;
    target.fl_bigPicture = null;
    target.iv_background = null;
  }
}

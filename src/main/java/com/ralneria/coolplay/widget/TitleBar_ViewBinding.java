/*
 * Copies views from a source view into TitleBar's package-visible fields and clears them again.
 * Each lookup goes through ButterKnife's required-view helpers, which throw when an id is missing
 * or has another type. tv_title is absent because it carries no @BindView.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TitleBar_ViewBinding implements Unbinder {
  private TitleBar target;

  public TitleBar_ViewBinding(TitleBar target) {
    // Uses the bar itself as the source, so the ids must be inside its own view tree.
    this(target, target);
  }

  public TitleBar_ViewBinding(TitleBar target, View source) {
    this.target = target;

    target.statusBarBackground = Utils.findRequiredViewAsType(source, R.id.status_bar_background, "field 'statusBarBackground'", FrameLayout.class);
    target.titleBarBackground = Utils.findRequiredViewAsType(source, R.id.title_bar_background, "field 'titleBarBackground'", FrameLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.rl_left = Utils.findRequiredViewAsType(source, R.id.rl_left, "field 'rl_left'", RelativeLayout.class);
    target.rl_right = Utils.findRequiredViewAsType(source, R.id.rl_right, "field 'rl_right'", RelativeLayout.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", MyImageView.class);
    target.iv_rightMenu = Utils.findRequiredViewAsType(source, R.id.iv_right_menu, "field 'iv_rightMenu'", MyImageView.class);
    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
  }

  @Override
  public void unbind() {
    // Clears the target first, so a second unbind call throws instead of nulling the fields twice.
    TitleBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any TitleBar method touching these fields would fail with NullPointerException.
    target.statusBarBackground = null;
    target.titleBarBackground = null;
    target.titleBar = null;
    target.rl_left = null;
    target.rl_right = null;
    target.iv_back = null;
    target.iv_rightMenu = null;
    target.placeHolder = null;
  }
}

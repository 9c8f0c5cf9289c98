/*
 * Looks up the four lane RelativeLayouts in source by id and assigns them to BarrageLayout's
 * package-visible fields, which is why those fields cannot be private. findRequiredViewAsType
 * throws when a view is missing or has a different type.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class BarrageLayout_ViewBinding implements Unbinder {
  private BarrageLayout target;

  public BarrageLayout_ViewBinding(BarrageLayout target) {
    this(target, target);
  }

  public BarrageLayout_ViewBinding(BarrageLayout target, View source) {
    this.target = target;

    target.container1 = Utils.findRequiredViewAsType(source, R.id.container1, "field 'container1'", RelativeLayout.class);
    target.container2 = Utils.findRequiredViewAsType(source, R.id.container2, "field 'container2'", RelativeLayout.class);
    target.container3 = Utils.findRequiredViewAsType(source, R.id.container3, "field 'container3'", RelativeLayout.class);
    target.container4 = Utils.findRequiredViewAsType(source, R.id.container4, "field 'container4'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BarrageLayout target = this.target;
    // unbind nulls the lane fields and may run only once; a second call finds target null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container1 = null;
    target.container2 = null;
    target.container3 = null;
    target.container4 = null;
  }
}

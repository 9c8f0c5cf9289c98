/*
 * Fills the view's four row fields from the given source view by id, and each lookup requires that
 * the view exists and is a LinearLayout. unbind() clears them again.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MaxPriceRecordView_ViewBinding implements Unbinder {
  private MaxPriceRecordView target;

  public MaxPriceRecordView_ViewBinding(MaxPriceRecordView target) {
    this(target, target);
  }

  public MaxPriceRecordView_ViewBinding(MaxPriceRecordView target, View source) {
    this.target = target;

    target.ll_hour1 = Utils.findRequiredViewAsType(source, R.id.ll_hour_1, "field 'll_hour1'", LinearLayout.class);
    target.ll_hour2 = Utils.findRequiredViewAsType(source, R.id.ll_hour_2, "field 'll_hour2'", LinearLayout.class);
    target.ll_hour3 = Utils.findRequiredViewAsType(source, R.id.ll_hour_3, "field 'll_hour3'", LinearLayout.class);
    target.ll_hour4 = Utils.findRequiredViewAsType(source, R.id.ll_hour_4, "field 'll_hour4'", LinearLayout.class);
  }

  /**
   * A second call throws, because target is nulled on the first call. The row fields are cleared
   * after that, so the rows can no longer be reached through the view.
   */
  @Override
  public void unbind() {
    MaxPriceRecordView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_hour1 = null;
    target.ll_hour2 = null;
    target.ll_hour3 = null;
    target.ll_hour4 = null;
  }
}

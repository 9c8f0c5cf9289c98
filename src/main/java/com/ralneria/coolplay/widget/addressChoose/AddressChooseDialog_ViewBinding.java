/*
 * Binds the dialog's annotated wheel fields and click handlers to views under a given root, by
 * default the dialog window's decor view. The three wheels are looked up by id and type, and the
 * confirm and cancel views get debouncing click listeners that call confirm and cancelClick.
 * unbind releases all of these.
 */
package com.ralneria.coolplay.widget.addressChoose;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;

public class AddressChooseDialog_ViewBinding implements Unbinder {
  private AddressChooseDialog target;

  private View tvConfirmView;
  private View tvCancelView;

  /**
   * Uses the window's decor view as the root, so the dialog's content view must already be set, as
   * init does before binding.
   */
  public AddressChooseDialog_ViewBinding(AddressChooseDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddressChooseDialog_ViewBinding(final AddressChooseDialog target, View source) {
    this.target = target;

    View view;
    target.wv_province = Utils.findRequiredViewAsType(source, R.id.wv_province, "field 'wv_province'", WheelView.class);
    target.wv_city = Utils.findRequiredViewAsType(source, R.id.wv_city, "field 'wv_city'", WheelView.class);
    target.wv_area = Utils.findRequiredViewAsType(source, R.id.wv_area, "field 'wv_area'", WheelView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'confirm'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancelClick'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddressChooseDialog target = this.target;
    // A second unbind fails here because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv_province = null;
    target.wv_city = null;
    target.wv_area = null;

    // Listeners are removed before the views are dropped, so the views no longer call back into
    // the dialog.
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}

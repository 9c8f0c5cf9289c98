/*
 * Attaches click listeners to the order dialog's three choice views, and each listener calls the
 * matching package-private method on the dialog. It binds no fields; the three stored views exist
 * only so that unbind can detach their listeners.
 */
package com.ralneria.coolplay.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class OrderDialog_ViewBinding implements Unbinder {
  private OrderDialog target;

  private View view7f090673;

  private View view7f09065c;

  private View view7f090659;

  /**
   * The decor view is the root, so the dialog's content must already be set or the lookups throw.
   */
  public OrderDialog_ViewBinding(OrderDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderDialog_ViewBinding(final OrderDialog target, View source) {
    this.target = target;

    View view;
    // The quoted text names the bound method in the error thrown when the view is absent.
    view = Utils.findRequiredView(source, R.id.tv_nearest, "method 'nearest'");
    view7f090673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nearest();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_min_price, "method 'minPrice'");
    view7f09065c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.minPrice();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_max_price, "method 'maxPrice'");
    view7f090659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.maxPrice();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes a second unbind throw from the check above.
    target = null;

    view7f090673.setOnClickListener(null);
    view7f090673 = null;
    view7f09065c.setOnClickListener(null);
    view7f09065c = null;
    view7f090659.setOnClickListener(null);
    view7f090659 = null;
  }
}

/*
 * Assigns a TimeAndPriceView's time and price text views to its fields by id, and clears them
 * again on unbind.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TimeAndPriceView_ViewBinding implements Unbinder {
  private TimeAndPriceView target;

  public TimeAndPriceView_ViewBinding(TimeAndPriceView target) {
    // Uses the view itself as the root to search for the ids.
    this(target, target);
  }

  public TimeAndPriceView_ViewBinding(TimeAndPriceView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or has the wrong view type, naming the
    // field in the message.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeAndPriceView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.tv_price = null;
  }
}

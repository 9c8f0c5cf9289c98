/*
 * Connects nine views of an AdvertisementOrderDetailActivity to its fields, each checked for its
 * declared type, and nulls them all in unbind(). No listeners are set here, because the activity
 * attaches its own click handlers.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AdvertisementOrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); while it is null any further unbind() call throws.
   */
  private AdvertisementOrderDetailActivity target;

  public AdvertisementOrderDetailActivity_ViewBinding(AdvertisementOrderDetailActivity target) {
    // Uses the window's decor view as the search root, which needs the layout to be set already.
    this(target, target.getWindow().getDecorView());
  }

  public AdvertisementOrderDetailActivity_ViewBinding(AdvertisementOrderDetailActivity target,
      View source) {
    this.target = target;

    // Throws during construction if tv_amount is missing or is not a TextView, so a broken layout
    // fails at bind time rather than on first use.
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_amountTips = Utils.findRequiredViewAsType(source, R.id.tv_amount_tips, "field 'tv_amountTips'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_Id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_Id'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_showAdvertisement = Utils.findRequiredViewAsType(source, R.id.tv_show_advertisement, "field 'tv_showAdvertisement'", TextView.class);
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AdvertisementOrderDetailActivity target = this.target;
    // Guards against a double unbind: the first call nulls the target and any later call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only these fields are cleared; the activity's own order and id fields are left as they are.
    target.tv_amount = null;
    target.tv_amountTips = null;
    target.tv_title = null;
    target.tv_time = null;
    target.tv_Id = null;
    target.tv_created = null;
    target.tv_showAdvertisement = null;
    target.tv_customerService = null;
    target.progressBar = null;
  }
}

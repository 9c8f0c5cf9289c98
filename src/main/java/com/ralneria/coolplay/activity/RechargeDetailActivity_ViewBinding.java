/*
 * Finds each of RechargeDetailActivity's eight view fields in a view tree, assigns it, and clears
 * the fields again in unbind. The one-argument constructor uses the activity window's decor view
 * as the root and delegates to the two-argument one. Each lookup is required and type-checked, so
 * a missing id or a different widget class fails at bind time instead of leaving a null field.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class RechargeDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null; that null is how a second unbind is detected.
   */
  private RechargeDetailActivity target;

  public RechargeDetailActivity_ViewBinding(RechargeDetailActivity target) {
    // Uses the whole window as the search root, so it must run after setContentView or no id will
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  public RechargeDetailActivity_ViewBinding(RechargeDetailActivity target, View source) {
    this.target = target;

    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_amountTips = Utils.findRequiredViewAsType(source, R.id.tv_amount_tips, "field 'tv_amountTips'", TextView.class);
    target.tv_rechargeChannel = Utils.findRequiredViewAsType(source, R.id.tv_recharge_channel, "field 'tv_rechargeChannel'", TextView.class);
    target.tv_channelOrderId = Utils.findRequiredViewAsType(source, R.id.tv_channel_order_id, "field 'tv_channelOrderId'", TextView.class);
    target.tv_rechargeId = Utils.findRequiredViewAsType(source, R.id.tv_recharge_id, "field 'tv_rechargeId'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RechargeDetailActivity target = this.target;
    // A second unbind throws IllegalStateException, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from keeping references to views after unbinding.
    target.tv_amount = null;
    target.tv_amountTips = null;
    target.tv_rechargeChannel = null;
    target.tv_channelOrderId = null;
    target.tv_rechargeId = null;
    target.tv_created = null;
    target.tv_customerService = null;
    target.progressBar = null;
  }
}

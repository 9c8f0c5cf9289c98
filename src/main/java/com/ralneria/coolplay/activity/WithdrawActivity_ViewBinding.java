/*
 * Connects WithdrawActivity's annotated view fields to the views in its layout and clears them
 * again. The one-argument constructor looks the views up under the window's decor view, and the
 * two-argument one looks under any given root. unbind nulls every field so the activity no longer
 * holds its views.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class WithdrawActivity_ViewBinding implements Unbinder {
  private WithdrawActivity target;

  public WithdrawActivity_ViewBinding(WithdrawActivity target) {
    // The decor view holds the layout only after setContentView, so binding must follow it, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public WithdrawActivity_ViewBinding(WithdrawActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view is not of the
    // expected class, so a mismatched layout shows up at bind time.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.tv_transfer_status = Utils.findRequiredViewAsType(source, R.id.tv_transfer_status, "field 'tv_transfer_status'", TextView.class);
    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_orderId'", TextView.class);
    target.tv_pay_time = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tv_pay_time'", TextView.class);
    target.tv_result = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tv_result'", TextView.class);
  }

  @Override
  public void unbind() {
    WithdrawActivity target = this.target;
    // Clearing target before the fields makes a second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tv_amount = null;
    target.tv_account = null;
    target.tv_transfer_status = null;
    target.tv_orderId = null;
    target.tv_pay_time = null;
    target.tv_result = null;
  }
}

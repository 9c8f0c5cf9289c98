/*
 * Connects WithdrawDetailActivity's annotated fields, including the customer-service text and the
 * payment-complete container, to views in its layout, and releases them in unbind. The
 * one-argument constructor searches the activity's decor view, and the two-argument one searches
 * the given root. The activity uses these fields from its network callbacks, so they must be set
 * before any request starts.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class WithdrawDetailActivity_ViewBinding implements Unbinder {
  private WithdrawDetailActivity target;

  public WithdrawDetailActivity_ViewBinding(WithdrawDetailActivity target) {
    // getDecorView holds the inflated layout only after setContentView, which onCreate calls
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  public WithdrawDetailActivity_ViewBinding(WithdrawDetailActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.tv_applyTime = Utils.findRequiredViewAsType(source, R.id.tv_apply_time, "field 'tv_applyTime'", TextView.class);
    target.tv_transfer_status = Utils.findRequiredViewAsType(source, R.id.tv_transfer_status, "field 'tv_transfer_status'", TextView.class);
    target.tv_Id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_Id'", TextView.class);
    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_orderId'", TextView.class);
    // The payment-complete container is looked up as a RelativeLayout, so the view with this id
    // must be of that class or binding throws.
    target.ll_payComplete = Utils.findRequiredViewAsType(source, R.id.ll_pay_complete, "field 'll_payComplete'", RelativeLayout.class);
    target.tv_pay_time = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tv_pay_time'", TextView.class);
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
  }

  @Override
  public void unbind() {
    WithdrawDetailActivity target = this.target;
    // A second unbind throws here because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is reset so the activity no longer references its views.
    target.progressBar = null;
    target.tv_amount = null;
    target.tv_account = null;
    target.tv_applyTime = null;
    target.tv_transfer_status = null;
    target.tv_Id = null;
    target.tv_orderId = null;
    target.ll_payComplete = null;
    target.tv_pay_time = null;
    target.tv_customerService = null;
  }
}

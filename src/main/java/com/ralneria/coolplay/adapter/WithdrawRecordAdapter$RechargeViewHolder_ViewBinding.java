/*
 * Binds the four TextView fields of a RechargeViewHolder to views found by id in the row.
 * findRequiredViewAsType fails at once if a view is missing or has the wrong type. unbind nulls
 * the fields and the stored target, so it can run only once per binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class WithdrawRecordAdapter$RechargeViewHolder_ViewBinding implements Unbinder {
  private WithdrawRecordAdapter.RechargeViewHolder target;

  public WithdrawRecordAdapter$RechargeViewHolder_ViewBinding(WithdrawRecordAdapter.RechargeViewHolder target,
      View source) {
    this.target = target;

    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_currentBalance = Utils.findRequiredViewAsType(source, R.id.tv_current_balance, "field 'tv_currentBalance'", TextView.class);
  }

  @Override
  public void unbind() {
    WithdrawRecordAdapter.RechargeViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_amount = null;
    target.tv_date = null;
    target.tv_title = null;
    target.tv_currentBalance = null;
  }
}

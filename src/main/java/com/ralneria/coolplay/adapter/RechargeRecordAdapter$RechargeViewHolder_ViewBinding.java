/*
 * Looks up the amount, date and status TextViews of a RechargeViewHolder in its item view and
 * stores them in the holder's fields, then sets them back to null on unbind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class RechargeRecordAdapter$RechargeViewHolder_ViewBinding implements Unbinder {
  private RechargeRecordAdapter.RechargeViewHolder target;

  @UiThread
  public RechargeRecordAdapter$RechargeViewHolder_ViewBinding(
      RechargeRecordAdapter.RechargeViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the string names
    // the field in that message.
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeRecordAdapter.RechargeViewHolder target = this.target;
    // A second unbind throws here, because the first one sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_amount = null;
    target.tv_date = null;
    target.tv_status = null;
  }
}

/*
 * Looks up the four text views of a recharge row by id, requiring each to exist and be a TextView,
 * and stores them in the holder's fields. unbind later nulls those fields. Construction must
 * happen on the UI thread.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicAbnormalRecordAdapter$RechargeViewHolder_ViewBinding implements Unbinder {
  private TopicAbnormalRecordAdapter.RechargeViewHolder target;

  @UiThread
  public TopicAbnormalRecordAdapter$RechargeViewHolder_ViewBinding(TopicAbnormalRecordAdapter.RechargeViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicAbnormalRecordAdapter.RechargeViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_date = null;
    target.tv_status = null;
    target.tv_type = null;
  }
}

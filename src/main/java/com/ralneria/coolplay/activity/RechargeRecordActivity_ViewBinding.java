/*
 * Finds RechargeRecordActivity's three view fields in a view tree, assigns them, and clears them
 * in unbind. The one-argument constructor searches the activity window's decor view. Every lookup
 * is required and type-checked, so a missing id or a different widget class fails when binding.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class RechargeRecordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private RechargeRecordActivity target;

  public RechargeRecordActivity_ViewBinding(RechargeRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RechargeRecordActivity_ViewBinding(RechargeRecordActivity target, View source) {
    this.target = target;

    target.rv_rechargeRecord = Utils.findRequiredViewAsType(source, R.id.rl_recharge_record, "field 'rv_rechargeRecord'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RechargeRecordActivity target = this.target;
    // Calling unbind twice throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references keeps the activity from holding its views after unbinding.
    target.rv_rechargeRecord = null;
    target.refreshLayout = null;
    target.progressBar = null;
  }
}

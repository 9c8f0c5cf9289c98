/*
 * Connects ReceiveTaskRecordFragment to its inflated layout. The constructor finds refresh_layout,
 * rl_task and progress_bar in the source view and stores them in the fragment's fields, and unbind
 * sets them back to null. Each instance covers one bind and unbind cycle.
 */
package com.ralneria.coolplay.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class ReceiveTaskRecordFragment_ViewBinding implements Unbinder {
  private ReceiveTaskRecordFragment target;

  public ReceiveTaskRecordFragment_ViewBinding(ReceiveTaskRecordFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rl_task = Utils.findRequiredViewAsType(source, R.id.rl_task, "field 'rl_task'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ReceiveTaskRecordFragment target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rl_task = null;
    target.progressBar = null;
  }
}

/*
 * Connects the abnormal-record screen's four views to fields of TopicAbnormalRecordActivity by
 * resource id, and clears them again in unbind(). Either constructor does the lookups at once. An
 * instance can be unbound only once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class TopicAbnormalRecordActivity_ViewBinding implements Unbinder {
  private TopicAbnormalRecordActivity target;

  @UiThread
  public TopicAbnormalRecordActivity_ViewBinding(TopicAbnormalRecordActivity target) {
    // Searches the window's decor view, so this constructor needs setContentView to have run
    // first; otherwise the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicAbnormalRecordActivity_ViewBinding(TopicAbnormalRecordActivity target, View source) {
    this.target = target;

    // The field rv_rechargeRecord comes from id rl_recharge_record. The quoted text only names the
    // field in the exception thrown when that view is missing or not a RecyclerView.
    target.rv_rechargeRecord = Utils.findRequiredViewAsType(source, R.id.rl_recharge_record, "field 'rv_rechargeRecord'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
  }

  @Override
  public void unbind() {
    TopicAbnormalRecordActivity target = this.target;
    // Clearing target right after this check makes a second unbind() fail here, before any field
    // is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_rechargeRecord = null;
    target.refreshLayout = null;
    target.progressBar = null;
    target.titleBar = null;
  }
}

/*
 * Binds the seven fields of a task trace row holder to views found by id: node background, flag
 * icon, status, name, reason, date and file grid. The constructor throws, naming the field, when
 * an id is missing or has another view type. unbind nulls every field and throws if called a
 * second time.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FileGridListView;

public class TraceListAdapter$TraceViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are bound; null after unbind.
   */
  private TraceListAdapter.TraceViewHolder target;

  public TraceListAdapter$TraceViewHolder_ViewBinding(TraceListAdapter.TraceViewHolder target,
      View source) {
    this.target = target;

    target.rl_node = Utils.findRequiredViewAsType(source, R.id.rl_node, "field 'rl_node'", RelativeLayout.class);
    target.iv_flag = Utils.findRequiredViewAsType(source, R.id.iv_flag, "field 'iv_flag'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.fileGridListView = Utils.findRequiredViewAsType(source, R.id.file_grid_list_view, "field 'fileGridListView'", FileGridListView.class);
  }

  @Override
  public void unbind() {
    TraceListAdapter.TraceViewHolder target = this.target;
    // Reached on a second unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_node = null;
    target.iv_flag = null;
    target.tv_status = null;
    target.tv_name = null;
    target.tv_reason = null;
    target.tv_date = null;
    target.fileGridListView = null;
  }
}

/*
 * Binds the five view fields of a joined-activity row holder to views found by id in the row, and
 * later clears them. The constructor fills the fields; unbind nulls them and may be called only
 * once per binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MyJoinActivityListAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so it doubles as the "still bound" flag.
   */
  private MyJoinActivityListAdapter.PhotoViewHolder target;

  public MyJoinActivityListAdapter$PhotoViewHolder_ViewBinding(
      MyJoinActivityListAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the row or the view has another type;
    // the quoted text names the field in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_preview_01, "field 'imageView'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_title'", TextView.class);
    target.tv_joinTime = Utils.findRequiredViewAsType(source, R.id.tv_join_time, "field 'tv_joinTime'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", TextView.class);
  }

  public void unbind() {
    MyJoinActivityListAdapter.PhotoViewHolder target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tv_title = null;
    target.tv_joinTime = null;
    target.tv_startTime = null;
    target.btn_confirm = null;
  }
}

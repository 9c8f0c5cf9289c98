/*
 * Binds the eight view fields of a published-activity row holder to views found by id in the row,
 * and clears them on unbind. The constructor fills every field. unbind may run only once, because
 * it nulls target and a second call throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MyPublishActivityListAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which nulls it to mark the binding as spent.
   */
  private MyPublishActivityListAdapter.PhotoViewHolder target;

  public MyPublishActivityListAdapter$PhotoViewHolder_ViewBinding(
      MyPublishActivityListAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    // A lookup fails at once if the id is absent or the view is of another type. The quoted text
    // names the field in the error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_preview_01, "field 'imageView'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_title'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_joinCount = Utils.findRequiredViewAsType(source, R.id.tv_join_count, "field 'tv_joinCount'", TextView.class);
    target.tv_confirmCount = Utils.findRequiredViewAsType(source, R.id.tv_confirm_count, "field 'tv_confirmCount'", TextView.class);
    // Bound as a ViewGroup, so the adapter can only toggle its visibility and children.
    target.ll_control = Utils.findRequiredViewAsType(source, R.id.ll_control, "field 'll_control'", ViewGroup.class);
    target.tv_cancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    target.iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'iv_status'", ImageView.class);
  }

  public void unbind() {
    MyPublishActivityListAdapter.PhotoViewHolder target = this.target;
    // Guards against a second unbind after target was nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tv_title = null;
    target.tv_created = null;
    target.tv_joinCount = null;
    target.tv_confirmCount = null;
    target.ll_control = null;
    target.tv_cancel = null;
    target.iv_status = null;
  }
}

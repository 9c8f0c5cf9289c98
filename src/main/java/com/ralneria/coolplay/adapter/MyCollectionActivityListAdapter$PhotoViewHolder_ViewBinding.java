/*
 * Ties PhotoViewHolder's four view fields to their views inside an item layout and later releases
 * them. ButterKnife.bind in PhotoViewHolder finds this class by its name and calls the
 * constructor; unbind undoes that work.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MyCollectionActivityListAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private MyCollectionActivityListAdapter.PhotoViewHolder target;

  public MyCollectionActivityListAdapter$PhotoViewHolder_ViewBinding(
      MyCollectionActivityListAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with the field description in the message, if the id is
    // absent or the view has another class.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_preview_01, "field 'imageView'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_title'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollectionActivityListAdapter.PhotoViewHolder target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tv_title = null;
    target.tv_created = null;
    target.tv_startTime = null;
  }
}

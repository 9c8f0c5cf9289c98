/*
 * Looks up the view with id iv_goods_picture, requiring it to exist as an ImageView, and stores it
 * in the picture holder. unbind nulls that field.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicDetailAdapter$PictureViewHolder_ViewBinding implements Unbinder {
  private TopicDetailAdapter.PictureViewHolder target;

  @UiThread
  public TopicDetailAdapter$PictureViewHolder_ViewBinding(TopicDetailAdapter.PictureViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.iv_goods_picture, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopicDetailAdapter.PictureViewHolder target = this.target;
    // Repeated unbind calls throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}

/*
 * Connects PictureViewHolder's image field to the iv_goods_picture view in the item view, using
 * findRequiredViewAsType to check the view exists and has the right type, and clears the field
 * again on unbind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class PictureAdapter$PictureViewHolder_ViewBinding implements Unbinder {
  private PictureAdapter.PictureViewHolder target;

  public PictureAdapter$PictureViewHolder_ViewBinding(PictureAdapter.PictureViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.iv_goods_picture, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    PictureAdapter.PictureViewHolder target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}

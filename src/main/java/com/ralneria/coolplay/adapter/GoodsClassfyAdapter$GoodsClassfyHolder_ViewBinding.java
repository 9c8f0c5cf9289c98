/*
 * Connects the classification holder's single text field to the tv_classfy_item view in its row,
 * and nulls it on unbind. A missing or wrongly typed view throws in the constructor, and a second
 * unbind throws because target is cleared first.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class GoodsClassfyAdapter$GoodsClassfyHolder_ViewBinding implements Unbinder {
  private GoodsClassfyAdapter.GoodsClassfyHolder target;

  public GoodsClassfyAdapter$GoodsClassfyHolder_ViewBinding(GoodsClassfyAdapter.GoodsClassfyHolder target,
      View source) {
    this.target = target;

    target.tv_classfyItem = Utils.findRequiredViewAsType(source, R.id.tv_classfy_item, "field 'tv_classfyItem'", TextView.class);
  }

  @Override
  public void unbind() {
    GoodsClassfyAdapter.GoodsClassfyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_classfyItem = null;
  }
}

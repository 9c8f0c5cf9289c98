/*
 * Sets the single text view of a right-menu list row from its item view and clears it on unbind.
 * The lookup requires tv_dialog_item to exist as a TextView, and a second unbind call throws.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class RightMenuPopupWindow$MyAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RightMenuPopupWindow.MyAdapter.MyViewHolder target;

  public RightMenuPopupWindow$MyAdapter$MyViewHolder_ViewBinding(
      RightMenuPopupWindow.MyAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.tv_dialogItem = Utils.findRequiredViewAsType(source, R.id.tv_dialog_item, "field 'tv_dialogItem'", TextView.class);
  }

  @Override
  public void unbind() {
    RightMenuPopupWindow.MyAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_dialogItem = null;
  }
}

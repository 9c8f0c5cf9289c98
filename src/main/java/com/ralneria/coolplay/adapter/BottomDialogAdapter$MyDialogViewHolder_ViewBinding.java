/*
 * Binds the row views of a BottomDialogAdapter.MyDialogViewHolder to its fields from the given
 * item view; findRequiredView fails at once if an id is missing. unbind clears the fields and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class BottomDialogAdapter$MyDialogViewHolder_ViewBinding implements Unbinder {
  private BottomDialogAdapter.MyDialogViewHolder target;

  public BottomDialogAdapter$MyDialogViewHolder_ViewBinding(BottomDialogAdapter.MyDialogViewHolder target,
      View source) {
    this.target = target;

    target.tvDialogItem = Utils.findRequiredViewAsType(source, R.id.tv_dialog_item, "field 'tvDialogItem'", TextView.class);
    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
  }

  @Override
  public void unbind() {
    BottomDialogAdapter.MyDialogViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogItem = null;
    target.placeHolder = null;
  }
}

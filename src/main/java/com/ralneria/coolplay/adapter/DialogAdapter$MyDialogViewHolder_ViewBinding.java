/*
 * Binds the dialog row holder's text, placeholder and icon fields to the views with ids
 * tv_dialog_item, place_holder and iv_dialog_item_icon in the given view, failing if any of them
 * is absent, and clears all three in unbind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class DialogAdapter$MyDialogViewHolder_ViewBinding implements Unbinder {
  private DialogAdapter.MyDialogViewHolder target;

  @UiThread
  public DialogAdapter$MyDialogViewHolder_ViewBinding(DialogAdapter.MyDialogViewHolder target,
      View source) {
    this.target = target;

    target.tvDialogItem = Utils.findRequiredViewAsType(source, R.id.tv_dialog_item, "field 'tvDialogItem'", TextView.class);
    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
    target.ivDialogItemIcon = Utils.findRequiredViewAsType(source, R.id.iv_dialog_item_icon, "field 'ivDialogItemIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogAdapter.MyDialogViewHolder target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogItem = null;
    target.placeHolder = null;
    target.ivDialogItemIcon = null;
  }
}

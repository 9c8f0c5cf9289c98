/*
 * Assigns the eight views of a TransferHolder row by looking each one up by id in the row view,
 * and nulls them again on unbind. Each lookup raises an exception naming the quoted field when the
 * id is absent or the view has another type. A second unbind throws, because the target reference
 * is cleared before the fields.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TransferNotifyAdapter$TransferHolder_ViewBinding implements Unbinder {
  /**
   * unbind clears this reference before nulling the fields, so its null check catches a repeated
   * unbind.
   */
  private TransferNotifyAdapter.TransferHolder target;

  public TransferNotifyAdapter$TransferHolder_ViewBinding(TransferNotifyAdapter.TransferHolder target, View source) {
    this.target = target;

    // The adapter's bind code never sets tv_title, so the title keeps the text given by the
    // layout.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
    target.tv_apply_time = Utils.findRequiredViewAsType(source, R.id.tv_apply_time, "field 'tv_apply_time'", TextView.class);
    target.tv_transfer_status = Utils.findRequiredViewAsType(source, R.id.tv_transfer_status, "field 'tv_transfer_status'", TextView.class);
    target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
  }

  @Override
  public void unbind() {
    TransferNotifyAdapter.TransferHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_avatar = null;
    target.tv_username = null;
    target.tv_amount = null;
    target.tv_account = null;
    target.tv_apply_time = null;
    target.tv_transfer_status = null;
    target.tv_contact = null;
  }
}

/*
 * Looks up the eight views of a contact-notification row by id and stores them in a
 * ContactMessageAdapter.ContactViewHolder's fields when constructed, then clears those fields
 * again on unbind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class ContactMessageAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; it is set to null by unbind, which marks the binding as
   * already cleared.
   */
  private ContactMessageAdapter.ContactViewHolder target;

  public ContactMessageAdapter$ContactViewHolder_ViewBinding(
      ContactMessageAdapter.ContactViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes the lookup fail, and
    // the quoted text names the field in the error.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    target.btn_agree = Utils.findRequiredViewAsType(source, R.id.btn_agree, "field 'btn_agree'", Button.class);
    target.btn_refuse = Utils.findRequiredViewAsType(source, R.id.btn_refuse, "field 'btn_refuse'", Button.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.ll_authority = Utils.findRequiredViewAsType(source, R.id.ll_authority, "field 'll_authority'", LinearLayout.class);
    target.cb_location = Utils.findRequiredViewAsType(source, R.id.cb_location, "field 'cb_location'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ContactMessageAdapter.ContactViewHolder target = this.target;
    // Unbinding twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nick = null;
    target.tv_message = null;
    target.btn_agree = null;
    target.btn_refuse = null;
    target.tv_date = null;
    target.ll_authority = null;
    target.cb_location = null;
  }
}

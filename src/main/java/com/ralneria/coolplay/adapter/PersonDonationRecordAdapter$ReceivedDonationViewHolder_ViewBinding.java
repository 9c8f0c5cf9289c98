/*
 * Wires the ten views of one received-donation row into the holder's fields and later clears them.
 * The constructor looks up each view by its id in the row's layout and stores it on the target
 * holder. unbind nulls the same fields and can run only once per binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class PersonDonationRecordAdapter$ReceivedDonationViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is set to null by unbind, and that null is what marks the binding as
   * spent.
   */
  private PersonDonationRecordAdapter.ReceivedDonationViewHolder target;

  @UiThread
  public PersonDonationRecordAdapter$ReceivedDonationViewHolder_ViewBinding(
      PersonDonationRecordAdapter.ReceivedDonationViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted field name goes into that error message.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    // The layout id here is tv_nick while the holder field is tv_name, so renaming either side
    // needs this lookup kept in step.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_extraMessage = Utils.findRequiredViewAsType(source, R.id.tv_extra_message, "field 'tv_extraMessage'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.iv_donationPraise = Utils.findRequiredViewAsType(source, R.id.iv_donation_praise, "field 'iv_donationPraise'", ImageView.class);
    target.tv_donationPraiseSize = Utils.findRequiredViewAsType(source, R.id.tv_donation_praise_size, "field 'tv_donationPraiseSize'", TextView.class);
    target.rl_praise = Utils.findRequiredViewAsType(source, R.id.rl_praise, "field 'rl_praise'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PersonDonationRecordAdapter.ReceivedDonationViewHolder target = this.target;
    // A second unbind call finds no target and fails here instead of silently touching a stale
    // holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so even an exception below leaves this binding
    // marked as used.
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_amount = null;
    target.tv_date = null;
    target.tv_address = null;
    target.tv_extraMessage = null;
    target.tv_status = null;
    target.iv_donationPraise = null;
    target.tv_donationPraiseSize = null;
    target.rl_praise = null;
  }
}

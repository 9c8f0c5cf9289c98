/*
 * Looks up each required child view of a donation record row and stores it in the matching
 * view-holder field. unbind clears every field again. The constructor does every lookup at once,
 * and a missing view makes its lookup fail, with the field named in the message. unbind may run
 * only once: a second call finds the target already null and throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class ForwardDonationRecordAdapter$ReceivedDonationViewHolder_ViewBinding implements Unbinder {
  private ForwardDonationRecordAdapter.ReceivedDonationViewHolder target;

  public ForwardDonationRecordAdapter$ReceivedDonationViewHolder_ViewBinding(
      ForwardDonationRecordAdapter.ReceivedDonationViewHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    // tv_name is filled from the R.id.tv_nick view, the same id the follow list row uses.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // The Java field names use camel case, while the resource ids use underscores, as in
    // tv_extra_message.
    target.tv_extraMessage = Utils.findRequiredViewAsType(source, R.id.tv_extra_message, "field 'tv_extraMessage'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    // The praise icon, its count and the clickable praise container are bound separately, so the
    // adapter can update the icon and the count without rebinding the row.
    target.iv_donationPraise = Utils.findRequiredViewAsType(source, R.id.iv_donation_praise, "field 'iv_donationPraise'", ImageView.class);
    target.tv_donationPraiseSize = Utils.findRequiredViewAsType(source, R.id.tv_donation_praise_size, "field 'tv_donationPraiseSize'", TextView.class);
    target.ll_donationPraise = Utils.findRequiredViewAsType(source, R.id.ll_donation_praise, "field 'll_donationPraise'", LinearLayout.class);
    target.ll_donationStatus = Utils.findRequiredViewAsType(source, R.id.ll_donation_status, "field 'll_donationStatus'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ForwardDonationRecordAdapter.ReceivedDonationViewHolder target = this.target;
    // Guards against a second unbind: the target is nulled after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    target.ll_donationPraise = null;
    target.ll_donationStatus = null;
  }
}

/*
 * Binds each view field of a DonationViewHolder to the view with the matching id in the row
 * layout, and nulls those fields again on unbind. Butterknife's Utils.findRequiredViewAsType
 * throws when an id is absent or the view is not of the requested class, so a layout change
 * surfaces as an immediate error rather than a null field.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

/**
 * Implements Unbinder so the owner can release the holder's view references through a single
 * unbind call.
 */
public class DonationRecordAdapter_v1$DonationViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards, which is how a repeated unbind is
   * detected.
   */
  private DonationRecordAdapter_v1.DonationViewHolder target;

  @UiThread
  public DonationRecordAdapter_v1$DonationViewHolder_ViewBinding(
      DonationRecordAdapter_v1.DonationViewHolder target, View source) {
    this.target = target;

    // Field names and ids differ here: iv_topicIcon is bound to R.id.iv_avatar and tv_topicTitle
    // to R.id.tv_nick, so renaming either id means changing both this file and the @BindView
    // annotations.
    target.iv_topicIcon = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_topicIcon'", ImageView.class);
    target.iv_typeIcon = Utils.findRequiredViewAsType(source, R.id.iv_type_icon, "field 'iv_typeIcon'", ImageView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_topicTitle'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_extraMessage = Utils.findRequiredViewAsType(source, R.id.tv_extra_message, "field 'tv_extraMessage'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.ll_donationPraise = Utils.findRequiredViewAsType(source, R.id.ll_donation_praise, "field 'll_donationPraise'", LinearLayout.class);
    target.ll_donationStatus = Utils.findRequiredViewAsType(source, R.id.ll_donation_status, "field 'll_donationStatus'", LinearLayout.class);
    target.iv_donationPraise = Utils.findRequiredViewAsType(source, R.id.iv_donation_praise, "field 'iv_donationPraise'", ImageView.class);
    target.tv_donationPraiseSize = Utils.findRequiredViewAsType(source, R.id.tv_donation_praise_size, "field 'tv_donationPraiseSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DonationRecordAdapter_v1.DonationViewHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so the state check above catches every later call.
    this.target = null;

    target.iv_topicIcon = null;
    target.iv_typeIcon = null;
    target.tv_topicTitle = null;
    target.tv_address = null;
    target.tv_amount = null;
    target.tv_date = null;
    target.tv_extraMessage = null;
    target.tv_status = null;
    target.tv_type = null;
    target.ll_donationPraise = null;
    target.ll_donationStatus = null;
    target.iv_donationPraise = null;
    target.tv_donationPraiseSize = null;
  }
}

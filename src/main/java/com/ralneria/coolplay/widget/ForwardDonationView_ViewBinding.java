/*
 * Binds ForwardDonationView's seven annotated fields to views found by id under the source view,
 * and sets them back to null on unbind. Each lookup is required, so a layout missing one of these
 * ids, or holding a view of another type there, fails while binding instead of leaving a null
 * field.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class ForwardDonationView_ViewBinding implements Unbinder {
  private ForwardDonationView target;

  @UiThread
  public ForwardDonationView_ViewBinding(ForwardDonationView target) {
    // Uses the view itself as the search root, since its children come from the layout it
    // inflated.
    this(target, target);
  }

  @UiThread
  public ForwardDonationView_ViewBinding(ForwardDonationView target, View source) {
    this.target = target;

    target.btn_donation = Utils.findRequiredViewAsType(source, R.id.btn_donation, "field 'btn_donation'", Button.class);
    target.rv_donation = Utils.findRequiredViewAsType(source, R.id.rv_donation, "field 'rv_donation'", RecyclerView.class);
    target.tv_donationCount = Utils.findRequiredViewAsType(source, R.id.tv_donation_count, "field 'tv_donationCount'", TextView.class);
    target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
    target.tv_donationBalance = Utils.findRequiredViewAsType(source, R.id.tv_donation_balance, "field 'tv_donationBalance'", TextView.class);
    target.rl_donationBalance = Utils.findRequiredViewAsType(source, R.id.rl_donation_balance, "field 'rl_donationBalance'", ConstraintLayout.class);
      target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForwardDonationView target = this.target;
    // The first unbind drops the target before clearing the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_donation = null;
    target.rv_donation = null;
    target.tv_donationCount = null;
    target.tv_donationAmount = null;
    target.tv_donationBalance = null;
    target.rl_donationBalance = null;
      target.tv_tips = null;
  }
}

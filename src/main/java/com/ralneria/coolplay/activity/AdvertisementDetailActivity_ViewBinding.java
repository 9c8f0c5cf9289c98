/*
 * Connects the views of an AdvertisementDetailActivity to its fields in one pass and clears them
 * again on unbind. Only lookups are done here, with no listeners, so unbind() just nulls fields.
 * The four driver fields are taken as plain View, without a type check, while every other field
 * must match its declared type. ButterKnife's Utils throws during construction if any id is absent
 * from the source view.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AdvertisementDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind(); a second unbind() is refused
   * because of it.
   */
  private AdvertisementDetailActivity target;

  public AdvertisementDetailActivity_ViewBinding(AdvertisementDetailActivity target) {
    // Searches the whole window, so setContentView must already have placed the layout there or
    // the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public AdvertisementDetailActivity_ViewBinding(AdvertisementDetailActivity target, View source) {
    this.target = target;

    target.tv_deposit = Utils.findRequiredViewAsType(source, R.id.tv_deposit, "field 'tv_deposit'", TextView.class);
    target.tv_depositTips = Utils.findRequiredViewAsType(source, R.id.tv_deposit_tips, "field 'tv_depositTips'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_Id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_Id'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_modifyOffer = Utils.findRequiredViewAsType(source, R.id.tv_modify_offer, "field 'tv_modifyOffer'", TextView.class);
    target.tv_setAdvertisement = Utils.findRequiredViewAsType(source, R.id.tv_set_advertisement, "field 'tv_setAdvertisement'", TextView.class);
    target.tv_modifyTime = Utils.findRequiredViewAsType(source, R.id.tv_modify_time, "field 'tv_modifyTime'", TextView.class);
    target.tv_incrementDeposit = Utils.findRequiredViewAsType(source, R.id.tv_increment_deposit, "field 'tv_incrementDeposit'", TextView.class);
    target.tv_revokeDeposit = Utils.findRequiredViewAsType(source, R.id.tv_revoke_deposit, "field 'tv_revokeDeposit'", TextView.class);
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
    target.rv_orders = Utils.findRequiredViewAsType(source, R.id.rv_orders, "field 'rv_orders'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // findRequiredView returns the view without a cast, so any view type carrying this id is
    // accepted.
    target.driver = Utils.findRequiredView(source, R.id.driver, "field 'driver'");
    target.driver_0 = Utils.findRequiredView(source, R.id.driver_0, "field 'driver_0'");
    target.driver_1 = Utils.findRequiredView(source, R.id.driver_1, "field 'driver_1'");
    target.driver_2 = Utils.findRequiredView(source, R.id.driver_2, "field 'driver_2'");
  }

  @Override
  public void unbind() {
    AdvertisementDetailActivity target = this.target;
    // Nulling the target before the fields are cleared means a repeated call always fails here
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_deposit = null;
    target.tv_depositTips = null;
    target.tv_title = null;
    target.tv_amount = null;
    target.tv_time = null;
    target.tv_Id = null;
    target.tv_created = null;
    target.tv_modifyOffer = null;
    target.tv_setAdvertisement = null;
    target.tv_modifyTime = null;
    target.tv_incrementDeposit = null;
    target.tv_revokeDeposit = null;
    target.tv_customerService = null;
    target.rv_orders = null;
    target.progressBar = null;
    // Clearing the view references lets them be released while the activity object may live on.
    target.driver = null;
    target.driver_0 = null;
    target.driver_1 = null;
    target.driver_2 = null;
  }
}

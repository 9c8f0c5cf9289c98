/*
 * Fills and clears the five TextView fields of an order record row holder. Each view is found by
 * id and must exist with the TextView type, or construction throws. unbind nulls the target first
 * and then each field, so a second call throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AdvertisementOrderRecordAdapter$OfferViewHolder_ViewBinding implements Unbinder {
  private AdvertisementOrderRecordAdapter.OfferViewHolder target;

  public AdvertisementOrderRecordAdapter$OfferViewHolder_ViewBinding(
      AdvertisementOrderRecordAdapter.OfferViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    // Field and id names differ here. The quoted field name appears only in the exception thrown
    // when the view is missing.
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
    target.tv_myAmount = Utils.findRequiredViewAsType(source, R.id.tv_my_amount, "field 'tv_myAmount'", TextView.class);
    target.tv_orderType = Utils.findRequiredViewAsType(source, R.id.tv_order_type, "field 'tv_orderType'", TextView.class);
  }

  @Override
  public void unbind() {
    AdvertisementOrderRecordAdapter.OfferViewHolder target = this.target;
    // Guards against a second unbind; the target reference is dropped before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_duration = null;
    target.tv_startTime = null;
    target.tv_myAmount = null;
    target.tv_orderType = null;
  }
}

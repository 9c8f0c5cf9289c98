/*
 * Binds the seven TextView fields of an OfferViewHolder to views found by id in the item layout,
 * and clears them again on unbind. The constructor stores each looked-up view straight into the
 * holder's fields. unbind may run only once, because it nulls the stored target before clearing
 * the fields.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class OrderRecordAdapter$OfferViewHolder_ViewBinding implements Unbinder {
    private OrderRecordAdapter.OfferViewHolder target;

    public OrderRecordAdapter$OfferViewHolder_ViewBinding(OrderRecordAdapter.OfferViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not a TextView, and the quoted
        // field name appears in that error.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
        target.tv_myAmount = Utils.findRequiredViewAsType(source, R.id.tv_my_amount, "field 'tv_myAmount'", TextView.class);
        target.tv_maxAmount = Utils.findRequiredViewAsType(source, R.id.tv_max_amount, "field 'tv_maxAmount'", TextView.class);
        target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
        target.tv_orderType = Utils.findRequiredViewAsType(source, R.id.tv_order_type, "field 'tv_orderType'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderRecordAdapter.OfferViewHolder target = this.target;
        // Since target is nulled just below, a second unbind call stops here instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.tv_status = null;
        target.tv_date = null;
        target.tv_myAmount = null;
        target.tv_maxAmount = null;
        target.tv_tips = null;
        target.tv_orderType = null;
    }
}

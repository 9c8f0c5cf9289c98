/*
 * Connects a TopicDonationView to eight of its child views and later disconnects them. The
 * constructor finds each view by resource id under a root view and stores it, cast to its widget
 * type, in the target's field; unbind clears those fields and this binding's reference. The same
 * ids and widget types are used as for the donation view holder, so both bind to layouts with the
 * same set of children.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicDonationView_ViewBinding implements Unbinder {
    private TopicDonationView target;

    public TopicDonationView_ViewBinding(TopicDonationView target) {
        // TopicDonationView is itself the root to search, so a caller that has no separate
        // inflated view can bind the view's own children with this constructor.
        this(target, target);
    }

    public TopicDonationView_ViewBinding(TopicDonationView target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type throws an exception that names the field, so a
        // layout lacking any of these eight views fails here rather than later with a null field.
        target.btn_donation = Utils.findRequiredViewAsType(source, R.id.btn_donation, "field 'btn_donation'", Button.class);
        target.tv_showMoreDonationRecord = Utils.findRequiredViewAsType(source, R.id.tv_show_more_donation_record, "field 'tv_showMoreDonationRecord'", TextView.class);
        target.rv_donation = Utils.findRequiredViewAsType(source, R.id.rv_donation, "field 'rv_donation'", RecyclerView.class);
        target.tv_donationCount = Utils.findRequiredViewAsType(source, R.id.tv_donation_count, "field 'tv_donationCount'", TextView.class);
        target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
        target.tv_donationBalance = Utils.findRequiredViewAsType(source, R.id.tv_donation_balance, "field 'tv_donationBalance'", TextView.class);
        target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
        target.rl_donation_balance = Utils.findRequiredViewAsType(source, R.id.rl_donation_balance, "field 'rl_donation_balance'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        TopicDonationView target = this.target;
        // Clearing this.target before the fields means any later call reaches this check and
        // throws, so unbind runs once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_donation = null;
        target.tv_showMoreDonationRecord = null;
        target.rv_donation = null;
        target.tv_donationCount = null;
        target.tv_donationAmount = null;
        target.tv_donationBalance = null;
        target.tv_tips = null;
        target.rl_donation_balance = null;
    }
}

/*
 * Connects a TopicReceivedDonationRecord fragment to five views inside its inflated root and later
 * disconnects them. The constructor looks up the refresh layout, list, progress bar and the two
 * total labels by resource id and stores each, cast to its type, in the fragment's field. unbind
 * nulls those fields and this binding's reference.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class TopicReceivedDonationRecord_ViewBinding implements Unbinder {
  private TopicReceivedDonationRecord target;

  public TopicReceivedDonationRecord_ViewBinding(TopicReceivedDonationRecord target,
      View source) {
    this.target = target;

    // If the root lacks any of these ids or a view has a different type, the lookup throws an
    // exception naming the field, before onCreateView uses the views.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rv_donations = Utils.findRequiredViewAsType(source, R.id.rv_donations, "field 'rv_donations'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
    target.tv_donationCount = Utils.findRequiredViewAsType(source, R.id.tv_donation_count, "field 'tv_donationCount'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicReceivedDonationRecord target = this.target;
    // Because the reference was cleared by the first unbind, a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rv_donations = null;
    target.progressBar = null;
    target.tv_donationAmount = null;
    target.tv_donationCount = null;
  }
}

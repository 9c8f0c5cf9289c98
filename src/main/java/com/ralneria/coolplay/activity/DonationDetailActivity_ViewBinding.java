/*
 * Binds the views of a donation detail screen to the fields of DonationDetailActivity and later
 * clears them. The one-argument constructor looks views up under the activity window's decor view
 * and delegates to the two-argument constructor, which assigns every field. unbind must then be
 * called exactly once, nulling each field so the activity stops holding its views.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class DonationDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity while its bindings are live. It is set to null by unbind, which is how a
   * second unbind call is detected.
   */
  private DonationDetailActivity target;

  public DonationDetailActivity_ViewBinding(DonationDetailActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content layout
    // can be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public DonationDetailActivity_ViewBinding(DonationDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent under source or the view is
    // not of the given class. A layout change that drops or retypes a view therefore fails at bind
    // time rather than as a later null or cast error.
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_amount_tips, "field 'tv_status'", TextView.class);
    target.iv_senderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_sender_avatar, "field 'iv_senderAvatar'", ImageView.class);
    target.tv_senderName = Utils.findRequiredViewAsType(source, R.id.tv_sender_name, "field 'tv_senderName'", TextView.class);
    target.tv_donationId = Utils.findRequiredViewAsType(source, R.id.tv_donation_id, "field 'tv_donationId'", TextView.class);
    target.iv_topicIcon = Utils.findRequiredViewAsType(source, R.id.iv_topic_icon, "field 'iv_topicIcon'", ImageView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.iv_arrow1 = Utils.findRequiredViewAsType(source, R.id.iv_arrow1, "field 'iv_arrow1'", ImageView.class);
    target.iv_receiverAvatar = Utils.findRequiredViewAsType(source, R.id.iv_receiver_avatar, "field 'iv_receiverAvatar'", ImageView.class);
    target.tv_receiverName = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiverName'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    target.tv_updated = Utils.findRequiredViewAsType(source, R.id.tv_updated, "field 'tv_updated'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DonationDetailActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's references to its views, so the activity must
    // not use these fields after unbinding.
    target.tv_type = null;
    target.tv_amount = null;
    target.tv_status = null;
    target.iv_senderAvatar = null;
    target.tv_senderName = null;
    target.tv_donationId = null;
    target.iv_topicIcon = null;
    target.tv_topicTitle = null;
    target.iv_arrow1 = null;
    target.iv_receiverAvatar = null;
    target.tv_receiverName = null;
    target.tv_label = null;
    target.tv_updated = null;
    target.tv_created = null;
    target.tv_customerService = null;
    target.progressBar = null;
  }
}

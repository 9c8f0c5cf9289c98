/*
 * Binds ForwardDonationActivity's form views (balance, amount, phone search, user preview, reason,
 * pictures, confirm, address) into its fields and routes clicks on the location row to location().
 * unbind() nulls every field and detaches that listener, and can run only once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.PickPicturesListView;

public class ForwardDonationActivity_ViewBinding implements Unbinder {
  private ForwardDonationActivity target;

  /**
   * Holds the location row so that unbind() can remove its click listener.
   */
  private View view7f090461;

  public ForwardDonationActivity_ViewBinding(ForwardDonationActivity target) {
    // Uses the decor view as the lookup root, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required, so a layout lacking any of these ids makes construction throw
   * instead of leaving a null field.
   */
  public ForwardDonationActivity_ViewBinding(final ForwardDonationActivity target, View source) {
    this.target = target;

    View view;
    target.tv_donationBalance = Utils.findRequiredViewAsType(source, R.id.tv_donation_balance, "field 'tv_donationBalance'", TextView.class);
    target.tv_forwardCount = Utils.findRequiredViewAsType(source, R.id.tv_forward_count, "field 'tv_forwardCount'", TextView.class);
    target.et_forwardAmount = Utils.findRequiredViewAsType(source, R.id.et_forward_amount, "field 'et_forwardAmount'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.btn_search = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btn_search'", Button.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.ll_user = Utils.findRequiredViewAsType(source, R.id.ll_user, "field 'll_user'", LinearLayout.class);
    target.et_reason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'et_reason'", EditText.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.pick_picture_view, "field 'picturesListView'", PickPicturesListView.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // rl_location is both a field and a click target, so it is found once, cast to RelativeLayout
    // for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'location'");
    target.rl_location = Utils.castView(view, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
    view7f090461 = view;
    // The debouncing listener keeps rapid repeated taps from calling location() more than once per
    // handled click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
  }

  @Override
  public void unbind() {
    ForwardDonationActivity target = this.target;
    // Guards against a second unbind, since the target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_donationBalance = null;
    target.tv_forwardCount = null;
    target.et_forwardAmount = null;
    target.et_phone = null;
    target.btn_search = null;
    target.iv_avatar = null;
    target.tv_username = null;
    target.ll_user = null;
    target.et_reason = null;
    target.picturesListView = null;
    target.btn_confirm = null;
    target.progressBar = null;
    target.rl_location = null;
    target.tv_address = null;

    // Detaching the listener drops the anonymous handler's reference to the activity.
    view7f090461.setOnClickListener(null);
    view7f090461 = null;
  }
}

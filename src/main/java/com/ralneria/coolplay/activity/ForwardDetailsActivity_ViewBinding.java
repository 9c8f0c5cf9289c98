/*
 * Binds ForwardDetailsActivity's view fields from its layout and wires click handlers on the
 * target-user area and the location row to toUserProfile() and showLocation(). unbind() reverses
 * all of it, and can only be called once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.ForwardCommentView;
import com.ralneria.coolplay.widget.ForwardDonationView;
import com.ralneria.coolplay.widget.PeriscopeLayout;
import com.ralneria.coolplay.widget.TitleBar;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class ForwardDetailsActivity_ViewBinding implements Unbinder {
  private ForwardDetailsActivity target;

  /**
   * Kept only so unbind() can detach the listener set on the rl_target_user_info view.
   */
  private View view7f090486;

  /**
   * Kept only so unbind() can detach the listener set on the ll_location view.
   */
  private View view7f090348;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set when
   * this runs.
   */
  public ForwardDetailsActivity_ViewBinding(ForwardDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent from source or the view has a different type, and the
   * quoted text names the field or method in that message.
   */
  public ForwardDetailsActivity_ViewBinding(final ForwardDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TitleBar.class);
    target.tv_forwardReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_forwardReason'", TextView.class);
    target.tv_receipt = Utils.findRequiredViewAsType(source, R.id.tv_receipt, "field 'tv_receipt'", TextView.class);
    target.rv_pictureList = Utils.findRequiredViewAsType(source, R.id.rv_picture_list, "field 'rv_pictureList'", RecyclerView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", ForwardCommentView.class);
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.periscopeLayout = Utils.findRequiredViewAsType(source, R.id.periscope_layout, "field 'periscopeLayout'", PeriscopeLayout.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", JzvdStd.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.commentBottomBar = Utils.findRequiredViewAsType(source, R.id.comment_bottom_bar, "field 'commentBottomBar'", CommentBottomBar.class);
    target.donationView = Utils.findRequiredViewAsType(source, R.id.donation_view, "field 'donationView'", ForwardDonationView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_userName'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // This view gets no field of its own; it is only found so that it can be given the
    // toUserProfile() click handler.
    view = Utils.findRequiredView(source, R.id.rl_target_user_info, "method 'toUserProfile'");
    view7f090486 = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a double tap opens one profile.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toUserProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_location, "method 'showLocation'");
    view7f090348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLocation();
      }
    });
  }

  @Override
  public void unbind() {
    ForwardDetailsActivity target = this.target;
    // A second call to unbind() fails here, because the target reference is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds the views after unbinding.
    target.topBar = null;
    target.tv_forwardReason = null;
    target.tv_receipt = null;
    target.rv_pictureList = null;
    target.commentView = null;
    target.sv_container = null;
    target.periscopeLayout = null;
    target.videoPlayer = null;
    target.progressBar = null;
    target.commentBottomBar = null;
    target.donationView = null;
    target.iv_avatar = null;
    target.tv_userName = null;
    target.refreshLayout = null;
    target.tv_address = null;

    // Removing the listeners breaks the view-to-activity references held by the anonymous click
    // handlers.
    view7f090486.setOnClickListener(null);
    view7f090486 = null;
    view7f090348.setOnClickListener(null);
    view7f090348 = null;
  }
}

/*
 * Connects thirty-two views of TopicDetailsActivity's layout to its fields by resource id, and
 * nulls them all in unbind(). The lookups cover the content and picture list, video player,
 * donation and reward figures, comments, coupons, auction countdown, task counters and the refresh
 * and root layouts. Every lookup is required, so the layout must hold each id with a compatible
 * view type or construction throws. Construct after the content view is set, and call unbind() at
 * most once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.CommentView;
import com.ralneria.coolplay.widget.CountDownView;
import com.ralneria.coolplay.widget.IJKVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.PeriscopeLayout;
import com.ralneria.coolplay.widget.TitleBar;
import com.ralneria.coolplay.widget.TopicDonationView;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class TopicDetailsActivity_ViewBinding implements Unbinder {
  private TopicDetailsActivity target;

  @UiThread
  public TopicDetailsActivity_ViewBinding(TopicDetailsActivity target) {
    // The decor view is the search root here, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicDetailsActivity_ViewBinding(TopicDetailsActivity target, View source) {
    this.target = target;

    // Lookups run in this order, and the first missing or mistyped view throws. Fields assigned
    // before it stay set on the activity.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TitleBar.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.rv_pictureList = Utils.findRequiredViewAsType(source, R.id.rv_picture_list, "field 'rv_pictureList'", RecyclerView.class);
    // sv_container has to be a NestedScrollView, not a plain ScrollView.
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.periscopeLayout = Utils.findRequiredViewAsType(source, R.id.periscope_layout, "field 'periscopeLayout'", PeriscopeLayout.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", IJKVideoPlayer.class);
    target.ll_reward = Utils.findRequiredViewAsType(source, R.id.ll_reward, "field 'll_reward'", LinearLayout.class);
    target.tv_reward = Utils.findRequiredViewAsType(source, R.id.tv_reward, "field 'tv_reward'", TextView.class);
    target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);
    target.tv_donationCount = Utils.findRequiredViewAsType(source, R.id.tv_donation_count, "field 'tv_donationCount'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.commentBottomBar = Utils.findRequiredViewAsType(source, R.id.comment_bottom_bar, "field 'commentBottomBar'", CommentBottomBar.class);
    target.donationView = Utils.findRequiredViewAsType(source, R.id.donation_view, "field 'donationView'", TopicDonationView.class);
    target.ll_location = Utils.findRequiredViewAsType(source, R.id.ll_location, "field 'll_location'", LinearLayout.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", CommentView.class);
    // couponView is read from id iv_red_packet, so the layout's view under that id must be a
    // MultipleCouponView.
    target.couponView = Utils.findRequiredViewAsType(source, R.id.iv_red_packet, "field 'couponView'", MultipleCouponView.class);
    target.countDownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countDownView'", CountDownView.class);
    target.tv_auctionPrice = Utils.findRequiredViewAsType(source, R.id.tv_auction_price, "field 'tv_auctionPrice'", TextView.class);
    // auctionView is bound as a LinearLayout, so only LinearLayout members are available through
    // this field.
    target.auctionView = Utils.findRequiredViewAsType(source, R.id.auction_view, "field 'auctionView'", LinearLayout.class);
    target.tv_TaskSize = Utils.findRequiredViewAsType(source, R.id.tv_task_size, "field 'tv_TaskSize'", TextView.class);
    // tv_receiveTaskSize comes from id tv_received_count. The id and field names differ, so
    // renaming one does not rename the other.
    target.tv_receiveTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_received_count, "field 'tv_receiveTaskSize'", TextView.class);
    target.tv_confirmTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_confirm_task_size, "field 'tv_confirmTaskSize'", TextView.class);
    target.tv_finishTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_finish_task_size, "field 'tv_finishTaskSize'", TextView.class);
    // btn_receiveTask must be a Button. A plain TextView under this id fails the type check.
    target.btn_receiveTask = Utils.findRequiredViewAsType(source, R.id.btn_receive_task, "field 'btn_receiveTask'", Button.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    // rootLayout must be a RelativeLayout; a layout that changes the root's type breaks this
    // lookup.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.iv_guideSendCoupon = Utils.findRequiredViewAsType(source, R.id.iv_guide_send_coupon, "field 'iv_guideSendCoupon'", ImageView.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
    target.tv_donationAmountPerTask = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount_per_task, "field 'tv_donationAmountPerTask'", TextView.class);
    target.tv_donationTip = Utils.findRequiredViewAsType(source, R.id.tv_donation_tip, "field 'tv_donationTip'", TextView.class);
    // tv_w is bound like the other text fields. It is the last lookup, so it runs only if all the
    // earlier ones succeeded.
    target.tv_w = Utils.findRequiredViewAsType(source, R.id.tv_w, "field 'tv_w'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicDetailsActivity target = this.target;
    // A second unbind() throws here, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound above is nulled here, so code that runs after unbind must not use these
    // views.
    target.topBar = null;
    target.tv_content = null;
    target.rv_pictureList = null;
    target.sv_container = null;
    target.periscopeLayout = null;
    target.videoPlayer = null;
    target.ll_reward = null;
    target.tv_reward = null;
    target.tv_donationAmount = null;
    target.tv_donationCount = null;
    target.progressBar = null;
    target.commentBottomBar = null;
    target.donationView = null;
    target.ll_location = null;
    target.tv_address = null;
    target.commentView = null;
    target.couponView = null;
    target.countDownView = null;
    target.tv_auctionPrice = null;
    target.auctionView = null;
    target.tv_TaskSize = null;
    target.tv_receiveTaskSize = null;
    target.tv_confirmTaskSize = null;
    target.tv_finishTaskSize = null;
    target.btn_receiveTask = null;
    target.refreshLayout = null;
    target.rootLayout = null;
    target.iv_guideSendCoupon = null;
    target.tv_add = null;
    target.tv_donationAmountPerTask = null;
    target.tv_donationTip = null;
    target.tv_w = null;
  }
}

/*
 * Binds the views of a BaseChatRoomActivity layout into the activity's fields, wires four click
 * handlers, and undoes all of it in unbind. The constructor looks up each view by id under a
 * source view and casts it to the field's type. For the root layout, the advertisement image, the
 * comment area and the chat image it attaches a debouncing listener that calls back into the
 * activity. The views that carry listeners are kept in private fields so that unbind can detach
 * them. unbind nulls the activity's fields and may run only once per binding, and
 * ChatRoomActivity_ViewBinding builds on this class for the shared chat room views.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.BarrageLayout;
import com.ralneria.coolplay.widget.KeyboardAwareRelativeLayout;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.LiveMemberJoinSpecialView;
import com.ralneria.coolplay.widget.LiveMemberJoinView;
import com.ralneria.coolplay.widget.LiveOfferView;
import com.ralneria.coolplay.widget.LivePresentView;
import com.ralneria.coolplay.widget.LiveRoomVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.RoomMessagesView;

public class BaseChatRoomActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private BaseChatRoomActivity target;

  /**
   * Held only so unbind can remove the root layout's listener; the advertisement, comment and chat
   * fields below serve the same purpose for their views.
   */
  private View rootLayoutClickView;

  private View advertisementClickView;

  private View commentClickView;

  private View chatClickView;

  public BaseChatRoomActivity_ViewBinding(BaseChatRoomActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public BaseChatRoomActivity_ViewBinding(final BaseChatRoomActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws, naming the quoted field, if the id is absent or the
    // view has another type, so a layout change must keep every id and type listed here.
    target.leftGiftView = Utils.findRequiredViewAsType(source, R.id.left_gift_view1, "field 'leftGiftView'", LivePresentView.class);
    target.leftGiftView2 = Utils.findRequiredViewAsType(source, R.id.left_gift_view2, "field 'leftGiftView2'", LivePresentView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", RoomMessagesView.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.barrageLayout = Utils.findRequiredViewAsType(source, R.id.barrage_layout, "field 'barrageLayout'", BarrageLayout.class);
    target.newMsgNotifyImage = Utils.findRequiredViewAsType(source, R.id.new_messages_warn, "field 'newMsgNotifyImage'", ImageView.class);
    target.liveMemberJoinView = Utils.findRequiredViewAsType(source, R.id.live_member_join_view, "field 'liveMemberJoinView'", LiveMemberJoinView.class);
    target.liveMemberJoinSpecialView = Utils.findRequiredViewAsType(source, R.id.live_member_join_view_special, "field 'liveMemberJoinSpecialView'", LiveMemberJoinSpecialView.class);
    target.offerView = Utils.findRequiredViewAsType(source, R.id.offer_view, "field 'offerView'", LiveOfferView.class);
    target.tv_offerAmount = Utils.findRequiredViewAsType(source, R.id.tv_offer_amount, "field 'tv_offerAmount'", TextView.class);
    target.iv_offer = Utils.findRequiredViewAsType(source, R.id.iv_offer, "field 'iv_offer'", ImageView.class);
    target.rl_videoContainer = Utils.findRequiredViewAsType(source, R.id.rl_video_container, "field 'rl_videoContainer'", RelativeLayout.class);
    target.iv_boo = Utils.findRequiredViewAsType(source, R.id.iv_boo, "field 'iv_boo'", ImageView.class);
    // A view that is both a field and a click target is looked up once as a plain View and then
    // cast, so the same instance gets the listener; the description string names both for error
    // messages.
    view = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout' and method 'onRootLayoutClick'");
    target.rootLayout = Utils.castView(view, R.id.root_layout, "field 'rootLayout'", KeyboardAwareRelativeLayout.class);
    rootLayoutClickView = view;
    // DebouncingOnClickListener drops a second click that arrives before it re-enables itself, so
    // a fast double tap calls onRootLayoutClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootLayoutClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.countDownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countDownView'", LiveCountDownView.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverView'", ImageView.class);
    target.couponView = Utils.findRequiredViewAsType(source, R.id.iv_red_packet, "field 'couponView'", MultipleCouponView.class);
    target.tv_red_Packet_Num = Utils.findRequiredViewAsType(source, R.id.red_packet_num, "field 'tv_red_Packet_Num'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_advertisement, "field 'iv_advertisement' and method 'toAdvertisementActivity_1'");
    target.iv_advertisement = Utils.castView(view, R.id.iv_advertisement, "field 'iv_advertisement'", ImageView.class);
    advertisementClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAdvertisementActivity_1();
      }
    });
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", LiveRoomVideoPlayer.class);
    // The comment area is only a click target; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.rl_comment, "method 'onCommentImageClick'");
    commentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_image, "method 'onChatImageClick'");
    chatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseChatRoomActivity target = this.target;
    // A second unbind on the same binding throws here instead of touching the released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftGiftView = null;
    target.leftGiftView2 = null;
    target.messageView = null;
    target.bottomBar = null;
    target.barrageLayout = null;
    target.newMsgNotifyImage = null;
    target.liveMemberJoinView = null;
    target.liveMemberJoinSpecialView = null;
    target.offerView = null;
    target.tv_offerAmount = null;
    target.iv_offer = null;
    target.rl_videoContainer = null;
    target.iv_boo = null;
    target.rootLayout = null;
    target.progressBar = null;
    target.countDownView = null;
    target.coverView = null;
    target.couponView = null;
    target.tv_red_Packet_Num = null;
    target.iv_advertisement = null;
    target.videoPlayer = null;

    // Detaching each listener drops the anonymous class's reference to the activity, so these
    // views no longer keep it reachable.
    rootLayoutClickView.setOnClickListener(null);
    rootLayoutClickView = null;
    advertisementClickView.setOnClickListener(null);
    advertisementClickView = null;
    commentClickView.setOnClickListener(null);
    commentClickView = null;
    chatClickView.setOnClickListener(null);
    chatClickView = null;
  }
}

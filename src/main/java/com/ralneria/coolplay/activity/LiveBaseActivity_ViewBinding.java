/*
 * Binds the views of a LiveBaseActivity's layout into the activity's fields and wires four click
 * handlers, then undoes all of it on unbind. The constructor looks up each required view by
 * resource id under a source view, casts it to the field's type and stores it on the activity. For
 * four views it installs a debouncing listener that calls an activity method. The binding keeps
 * the target and those four views so that unbind can null the fields and detach the listeners, and
 * unbind works only once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.AvatarListView;
import com.ralneria.coolplay.widget.BarrageLayout;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.LiveMemberJoinSpecialView;
import com.ralneria.coolplay.widget.LiveMemberJoinView;
import com.ralneria.coolplay.widget.LiveOfferView;
import com.ralneria.coolplay.widget.LivePresentView;
import com.ralneria.coolplay.widget.RoomMessagesView;

/**
 * Implements ButterKnife's Unbinder, so the activity can hold this object and release every
 * binding through a single unbind call.
 */
public class LiveBaseActivity_ViewBinding implements Unbinder {
  /**
   * Serves as the bound flag as well as the target: unbind sets it to null, and a later unbind
   * call sees the null and throws.
   */
  private LiveBaseActivity target;

  /**
   * Each view that receives a click listener is kept in its own field so that unbind can remove
   * the listener after the activity fields are cleared.
   */
  private View rootLayoutClickView;

  private View advertisementClickView;

  private View commentClickView;

  private View chatClickView;

  /**
   * Searches the whole window decor view, so the activity's content must already be set. Otherwise
   * the required lookups below cannot find their ids and fail.
   */
  public LiveBaseActivity_ViewBinding(LiveBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LiveBaseActivity_ViewBinding(final LiveBaseActivity target, View source) {
    this.target = target;

    // Holds each view that gets both a field and a listener, so one lookup serves both uses.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted string names the field in that error.
    target.leftGiftView = Utils.findRequiredViewAsType(source, R.id.left_gift_view1, "field 'leftGiftView'", LivePresentView.class);
    target.leftGiftView2 = Utils.findRequiredViewAsType(source, R.id.left_gift_view2, "field 'leftGiftView2'", LivePresentView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", RoomMessagesView.class);
    // bottomBar is bound as a plain View, so any view type under that id is accepted without a
    // cast.
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.barrageLayout = Utils.findRequiredViewAsType(source, R.id.barrage_layout, "field 'barrageLayout'", BarrageLayout.class);
    target.rv_audienceList = Utils.findRequiredViewAsType(source, R.id.rv_audience_avatar, "field 'rv_audienceList'", AvatarListView.class);
    target.tv_audienceNum = Utils.findRequiredViewAsType(source, R.id.audience_num, "field 'tv_audienceNum'", TextView.class);
    target.newMsgNotifyImage = Utils.findRequiredViewAsType(source, R.id.new_messages_warn, "field 'newMsgNotifyImage'", ImageView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.goodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_goods_list, "field 'goodsRecyclerView'", RecyclerView.class);
    target.liveMemberJoinView = Utils.findRequiredViewAsType(source, R.id.live_member_join_view, "field 'liveMemberJoinView'", LiveMemberJoinView.class);
    target.liveMemberJoinSpecialView = Utils.findRequiredViewAsType(source, R.id.live_member_join_view_special, "field 'liveMemberJoinSpecialView'", LiveMemberJoinSpecialView.class);
    target.offerView = Utils.findRequiredViewAsType(source, R.id.offer_view, "field 'offerView'", LiveOfferView.class);
    target.tv_offerAmount = Utils.findRequiredViewAsType(source, R.id.tv_offer_amount, "field 'tv_offerAmount'", TextView.class);
    target.iv_offer = Utils.findRequiredViewAsType(source, R.id.iv_offer, "field 'iv_offer'", ImageView.class);
    target.fl_VideoContainer = Utils.findRequiredViewAsType(source, R.id.fl_video_container, "field 'fl_VideoContainer'", FrameLayout.class);
    target.iv_boo = Utils.findRequiredViewAsType(source, R.id.iv_boo, "field 'iv_boo'", ImageView.class);
    // Lookup and cast are split so that the same uncast view can also receive the listener; the
    // description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout' and method 'onRootLayoutClick'");
    target.rootLayout = Utils.castView(view, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    rootLayoutClickView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap runs
    // onRootLayoutClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootLayoutClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.countDownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countDownView'", LiveCountDownView.class);
    target.tv_advertisementPrice = Utils.findRequiredViewAsType(source, R.id.tv_current_price, "field 'tv_advertisementPrice'", TextView.class);
    target.progressBarAdvertisement = Utils.findRequiredViewAsType(source, R.id.progress_bar_advertisement, "field 'progressBarAdvertisement'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.rl_advertisement, "field 'rl_advertisement' and method 'toAdvertisementActivity_1'");
    target.rl_advertisement = Utils.castView(view, R.id.rl_advertisement, "field 'rl_advertisement'", RelativeLayout.class);
    advertisementClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toAdvertisementActivity_1();
      }
    });
    target.coverView = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverView'", ImageView.class);
    target.iv_redPacket = Utils.findRequiredViewAsType(source, R.id.iv_red_packet, "field 'iv_redPacket'", ImageView.class);
    target.tv_red_Packet_Num = Utils.findRequiredViewAsType(source, R.id.red_packet_num, "field 'tv_red_Packet_Num'", TextView.class);
    // rl_comment and chat_image get only click handlers and no activity field, so unbind detaches
    // their listeners but has no field to null for them.
    view = Utils.findRequiredView(source, R.id.rl_comment, "method 'onCommentImageClick'");
    commentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_image, "method 'onChatImageClick'");
    chatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the fields below can still
    // be reached through it.
    LiveBaseActivity target = this.target;
    // A second unbind call fails here instead of hitting a NullPointerException on the
    // already-cleared click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftGiftView = null;
    target.leftGiftView2 = null;
    target.messageView = null;
    target.bottomBar = null;
    target.barrageLayout = null;
    target.rv_audienceList = null;
    target.tv_audienceNum = null;
    target.newMsgNotifyImage = null;
    target.mDrawerLayout = null;
    target.goodsRecyclerView = null;
    target.liveMemberJoinView = null;
    target.liveMemberJoinSpecialView = null;
    target.offerView = null;
    target.tv_offerAmount = null;
    target.iv_offer = null;
    target.fl_VideoContainer = null;
    target.iv_boo = null;
    target.rootLayout = null;
    target.progressBar = null;
    target.countDownView = null;
    target.tv_advertisementPrice = null;
    target.progressBarAdvertisement = null;
    target.rl_advertisement = null;
    target.coverView = null;
    target.iv_redPacket = null;
    target.tv_red_Packet_Num = null;

    // Each anonymous listener holds the final target from the constructor, so detaching it stops
    // these views from keeping the activity reachable after unbind.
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

/*
 * Extends the base chat room binding with the views and click handlers specific to
 * ChatRoomActivity. The base constructor runs first and binds the shared views. This constructor
 * then binds its own fields and attaches debouncing listeners to the present, pass, close and
 * offer images. unbind releases this class's fields and listeners before delegating to the base
 * unbind, so one call clears both layers.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.AvatarListView;

public class ChatRoomActivity_ViewBinding extends BaseChatRoomActivity_ViewBinding {
  /**
   * Separate from the base class's target so that each layer can clear and check its own reference
   * in unbind.
   */
  private ChatRoomActivity target;

  private View presentClickView;

  private View passClickView;

  private View closeClickView;

  private View offerImageClickView;

  public ChatRoomActivity_ViewBinding(ChatRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatRoomActivity_ViewBinding(final ChatRoomActivity target, View source) {
    // Binds the shared views and listeners first; a missing shared view throws before any of this
    // class's lookups run.
    super(target, source);

    this.target = target;

    target.tv_countdownView = Utils.findRequiredViewAsType(source, R.id.live_start_countdown, "field 'tv_countdownView'", TextView.class);
    target.iv_liveRoomIdle = Utils.findRequiredViewAsType(source, R.id.iv_live_room_idle, "field 'iv_liveRoomIdle'", ImageView.class);
    target.tv_bindGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_bind_goods_name, "field 'tv_bindGoodsName'", TextView.class);
    // Looked up as a plain View so the same instance is cast into iv_present and given the click
    // listener.
    View view = Utils.findRequiredView(source, R.id.present_image, "field 'iv_present' and method 'onPresentImageClick'");
    target.iv_present = Utils.castView(view, R.id.present_image, "field 'iv_present'", ImageView.class);
    presentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPresentImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pass, "field 'iv_pass' and method 'onPassImageClick'");
    target.iv_pass = Utils.castView(view, R.id.iv_pass, "field 'iv_pass'", ImageView.class);
    passClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPassImageClick();
      }
    });
    target.startBtn = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'startBtn'", Button.class);
    target.iv_lightSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_light, "field 'iv_lightSwitch'", ImageView.class);
    target.iv_voiceSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_voice, "field 'iv_voiceSwitch'", ImageView.class);
    target.iv_cameraSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_camera, "field 'iv_cameraSwitch'", ImageView.class);
    // The close button is both the closeLive field and the trigger for close().
    view = Utils.findRequiredView(source, R.id.img_bt_close, "field 'closeLive' and method 'close'");
    target.closeLive = Utils.castView(view, R.id.img_bt_close, "field 'closeLive'", ImageButton.class);
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.rl_rightMenu = Utils.findRequiredViewAsType(source, R.id.rl_right_menu, "field 'rl_rightMenu'", RelativeLayout.class);
    target.ll_cover = Utils.findRequiredViewAsType(source, R.id.ll_cover, "field 'll_cover'", FrameLayout.class);
    target.avatarListView = Utils.findRequiredViewAsType(source, R.id.avatar_list_view, "field 'avatarListView'", AvatarListView.class);
    // The id iv_offer is already bound to a field by the base binding, which adds no listener to
    // it; this only attaches the click handler for onOfferImageClick.
    view = Utils.findRequiredView(source, R.id.iv_offer, "method 'onOfferImageClick'");
    offerImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfferImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChatRoomActivity target = this.target;
    // A repeated unbind throws here, before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_countdownView = null;
    target.iv_liveRoomIdle = null;
    target.tv_bindGoodsName = null;
    target.iv_present = null;
    target.iv_pass = null;
    target.startBtn = null;
    target.iv_lightSwitch = null;
    target.iv_voiceSwitch = null;
    target.iv_cameraSwitch = null;
    target.closeLive = null;
    target.rl_rightMenu = null;
    target.ll_cover = null;
    target.avatarListView = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    presentClickView.setOnClickListener(null);
    presentClickView = null;
    passClickView.setOnClickListener(null);
    passClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    offerImageClickView.setOnClickListener(null);
    offerImageClickView = null;

    // The base unbind runs last and clears the shared fields and listeners on the same activity.
    super.unbind();
  }
}

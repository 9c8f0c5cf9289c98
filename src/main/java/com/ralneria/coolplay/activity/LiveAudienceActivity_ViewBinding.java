/*
 * Fills LiveAudienceActivity's view fields from a view hierarchy and wires four views' clicks to
 * its handler methods, on top of what LiveBaseActivity_ViewBinding binds for the parent class. The
 * constructor binds the parent's views first, then looks up and casts this class's views. It also
 * keeps the four clickable views so unbind can detach their listeners. unbind reverses this: it
 * clears the target's fields, removes the listeners, and then lets the parent clear its own
 * fields. It must run at most once per binding.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class LiveAudienceActivity_ViewBinding extends LiveBaseActivity_ViewBinding {
  private LiveAudienceActivity target;

  private View presentImageView;
  private View passImageView;
  private View closeImageView;
  private View offerImageView;

  public LiveAudienceActivity_ViewBinding(LiveAudienceActivity target) {
    // With no root given, the activity window's decor view is used, so every lookup searches the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  public LiveAudienceActivity_ViewBinding(final LiveAudienceActivity target, View source) {
    // The parent binding runs first, so inherited fields are filled before this class's fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an error built from the quoted description if the id is
    // absent or the view has another type, so a layout change surfaces at bind time rather than as
    // a later null.
    target.tv_countdownView = Utils.findRequiredViewAsType(source, R.id.live_start_countdown, "field 'tv_countdownView'", TextView.class);
    target.iv_liveRoomIdle = Utils.findRequiredViewAsType(source, R.id.iv_live_room_idle, "field 'iv_liveRoomIdle'", ImageView.class);
    target.tv_bindGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_bind_goods_name, "field 'tv_bindGoodsName'", TextView.class);
    View view;
    // The lookup and the cast are done separately here so the uncast view can be saved for
    // listener removal in unbind.
    view = Utils.findRequiredView(source, R.id.present_image, "field 'iv_present' and method 'onPresentImageClick'");
    target.iv_present = Utils.castView(view, R.id.present_image, "field 'iv_present'", ImageView.class);
    presentImageView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so one burst of taps triggers the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPresentImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pass, "field 'iv_pass' and method 'onPassImageClick'");
    target.iv_pass = Utils.castView(view, R.id.iv_pass, "field 'iv_pass'", ImageView.class);
    passImageView = view;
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
    view = Utils.findRequiredView(source, R.id.img_bt_close, "field 'closeLive' and method 'close'");
    target.closeLive = Utils.castView(view, R.id.img_bt_close, "field 'closeLive'", ImageButton.class);
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // The offer view has no field on the target; it is looked up only to attach its click handler,
    // and is kept solely so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.iv_offer, "method 'onOfferImageClick'");
    offerImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfferImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    LiveAudienceActivity target = this.target;
    // A second unbind finds target already null and throws, which guards against double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the rest of the cleanup means any later unbind call fails at the check
    // above, even if this one stops partway.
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

    // Detaching each listener drops the click handler's hold on the target activity, and nulling
    // the field releases the view itself.
    presentImageView.setOnClickListener(null);
    presentImageView = null;
    passImageView.setOnClickListener(null);
    passImageView = null;
    closeImageView.setOnClickListener(null);
    closeImageView = null;
    offerImageView.setOnClickListener(null);
    offerImageView = null;

    // The parent cleanup runs last, mirroring the constructor, so this class's bindings are torn
    // down before the inherited ones.
    super.unbind();
  }
}

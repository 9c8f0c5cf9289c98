/*
 * Binds a VideoChatViewActivity's views to its fields and click handlers. The constructor looks up
 * each required view under the given root, casts the typed ones, and attaches debounced click
 * listeners that call onReceiveCall and onRefuseCall on the activity. Both clickable views are
 * kept so that unbind can detach their listeners, and unbind then nulls every field it set.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class VideoChatViewActivity_ViewBinding implements Unbinder {
  private VideoChatViewActivity target;

  /**
   * Kept only so unbind can remove the receive-call listener.
   */
  private View view1e4;

  private View view268;

  @UiThread
  public VideoChatViewActivity_ViewBinding(VideoChatViewActivity target) {
    // The window's decor view is the search root, so ids are looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoChatViewActivity_ViewBinding(final VideoChatViewActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that message.
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.ll_ready = Utils.findRequiredView(source, R.id.ll_ready, "field 'll_ready'");
    // One lookup serves both the field and the click method, so the description names both.
    view = Utils.findRequiredView(source, R.id.iv_receive, "field 'iv_receive' and method 'onReceiveCall'");
    target.iv_receive = Utils.castView(view, R.id.iv_receive, "field 'iv_receive'", ImageView.class);
    view1e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceiveCall();
      }
    });
    target.ll_startCall = Utils.findRequiredView(source, R.id.ll_start_call, "field 'll_startCall'");
    target.rl_controlLocalVideo = Utils.findRequiredViewAsType(source, R.id.rl_control_local_video, "field 'rl_controlLocalVideo'", RelativeLayout.class);
    target.rl_switchCamera = Utils.findRequiredViewAsType(source, R.id.rl_switch_camera, "field 'rl_switchCamera'", RelativeLayout.class);
    // Only a listener is bound here; the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_refuse_call, "method 'onRefuseCall'");
    view268 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefuseCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChatViewActivity target = this.target;
    // A second call fails instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_nick = null;
    target.iv_avatar = null;
    target.tv_status = null;
    target.ll_ready = null;
    target.iv_receive = null;
    target.ll_startCall = null;
    target.rl_controlLocalVideo = null;
    target.rl_switchCamera = null;

    // Dropping the listeners stops these views from keeping the activity reachable through the
    // anonymous listeners.
    view1e4.setOnClickListener(null);
    view1e4 = null;
    view268.setOnClickListener(null);
    view268 = null;
  }
}

/*
 * Fills the title, picture and live-room icon fields of a TopicGridAdapter.ViewHolder from a grid
 * item view, and nulls them in unbind.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopicGridAdapter.ViewHolder target;

  @UiThread
  public TopicGridAdapter$ViewHolder_ViewBinding(TopicGridAdapter.ViewHolder target, View source) {
    this.target = target;

    // All three lookups finish before ButterKnife.bind returns, so the holder's constructor can
    // read tv_title's colors right after.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_picture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'iv_picture'", ImageView.class);
    target.iv_liveRoom = Utils.findRequiredViewAsType(source, R.id.iv_live_room, "field 'iv_liveRoom'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicGridAdapter.ViewHolder target = this.target;
    // A second unbind throws because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_picture = null;
    target.iv_liveRoom = null;
  }
}

/*
 * Looks up each required child view of a follow or fans row by resource id and stores it in the
 * matching view-holder field, then clears those fields in unbind. The constructor does every
 * lookup at once. unbind works only once: a second call finds the target already null and throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class FollowFansRecordAdapter$FollowFansRecordViewHolder_ViewBinding implements Unbinder {
  private FollowFansRecordAdapter.FollowFansRecordViewHolder target;

  public FollowFansRecordAdapter$FollowFansRecordViewHolder_ViewBinding(
      FollowFansRecordAdapter.FollowFansRecordViewHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    // The field named tv_name is filled from the R.id.tv_nick view. The string argument only names
    // the field in the error raised when the view is missing.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.btn_follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btn_follow'", Button.class);
    target.follow_fans_item = Utils.findRequiredViewAsType(source, R.id.follow_fans_item, "field 'follow_fans_item'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FollowFansRecordAdapter.FollowFansRecordViewHolder target = this.target;
    // The target reference is cleared before the fields, so the bindings count as released even
    // while the fields are being nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_address = null;
    target.btn_follow = null;
    target.follow_fans_item = null;
  }
}

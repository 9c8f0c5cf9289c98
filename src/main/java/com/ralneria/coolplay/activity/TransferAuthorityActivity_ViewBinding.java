/*
 * Binds TransferAuthorityActivity's annotated view fields by looking up each id in a root view,
 * and clears them again on unbind.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TransferAuthorityActivity_ViewBinding implements Unbinder {
  private TransferAuthorityActivity target;

  public TransferAuthorityActivity_ViewBinding(TransferAuthorityActivity target) {
    // With no root given, the activity window's decor view is used, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TransferAuthorityActivity_ViewBinding(TransferAuthorityActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.tv_liveRoomTitle = Utils.findRequiredViewAsType(source, R.id.tv_live_room_title, "field 'tv_liveRoomTitle'", TextView.class);
    target.etphone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etphone'", EditText.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btnSearch'", Button.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ll_user = Utils.findRequiredViewAsType(source, R.id.ll_user, "field 'll_user'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TransferAuthorityActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the activity reference first, so the later null check catches a repeated unbind.
    this.target = null;

    target.tv_liveRoomTitle = null;
    target.etphone = null;
    target.btnSearch = null;
    target.ivAvatar = null;
    target.tvUsername = null;
    target.btnConfirm = null;
    target.progressBar = null;
    target.ll_user = null;
  }
}

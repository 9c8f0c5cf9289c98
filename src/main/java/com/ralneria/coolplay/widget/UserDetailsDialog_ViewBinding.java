/*
 * ButterKnife binder for UserDetailsDialog. It looks up each required view by id, stores it in the
 * dialog's package-private fields, and attaches debounced click listeners that forward to the
 * dialog's four click handlers. It keeps the clickable views so unbind can detach their listeners
 * and clear every field.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class UserDetailsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private UserDetailsDialog target;

  /**
   * Kept only so unbind can remove the listeners it installed.
   */
  private View avatarView;
  private View messageView;
  private View followView;
  private View userProfileView;

  /**
   * Binds against the dialog's decor view, so the dialog's content view must already be set.
   */
  public UserDetailsDialog_ViewBinding(UserDetailsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserDetailsDialog_ViewBinding(final UserDetailsDialog target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is missing or the view has another type.
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.tv_anchor_nick, "field 'usernameView'", TextView.class);

    View iv_avatar = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'onAvatarBtnClick'");
    target.iv_avatar = Utils.castView(iv_avatar, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    avatarView = iv_avatar;
    // The debouncing listener drops rapid repeat clicks, so the handler does not run twice for one
    // tap.
    iv_avatar.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarBtnClick();
      }
    });
    target.tv_follow = Utils.findRequiredViewAsType(source, R.id.tx_follow, "field 'tv_follow'", TextView.class);
    target.tv_fans_num = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'tv_fans_num'", TextView.class);
    target.tv_follow_num = Utils.findRequiredViewAsType(source, R.id.tv_follow_num, "field 'tv_follow_num'", TextView.class);
    target.tv_donationAmount = Utils.findRequiredViewAsType(source, R.id.tv_donation_amount, "field 'tv_donationAmount'", TextView.class);

    target.tv_gender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tv_gender'", TextView.class);
    target.tv_area = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tv_area'", TextView.class);

    View rl_message = Utils.findRequiredView(source, R.id.rl_message, "method 'onMessageBtnClick'");
    messageView = rl_message;
    rl_message.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageBtnClick();
      }
    });
    View ll_follow = Utils.findRequiredView(source, R.id.ll_follow, "method 'onFollowBtnClick'");
    followView = ll_follow;
    ll_follow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowBtnClick();
      }
    });
    View rl_to_user_profile = Utils.findRequiredView(source, R.id.rl_to_user_profile, "method 'onUserHomePageClick'");
    userProfileView = rl_to_user_profile;
    rl_to_user_profile.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserHomePageClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserDetailsDialog target = this.target;
    // A second unbind throws instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.iv_avatar = null;
    target.tv_follow = null;
    target.tv_fans_num = null;
    target.tv_follow_num = null;
    target.tv_donationAmount = null;

    target.tv_gender = null;
    target.tv_area = null;

    // Listeners are removed so the views no longer hold a reference to the dialog.
    avatarView.setOnClickListener(null);
    avatarView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    followView.setOnClickListener(null);
    followView = null;
    userProfileView.setOnClickListener(null);
    userProfileView = null;
  }
}

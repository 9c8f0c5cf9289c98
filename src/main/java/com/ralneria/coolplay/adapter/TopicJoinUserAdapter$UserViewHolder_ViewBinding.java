/*
 * Resolves the avatar, name, phone and date views of a joined-user row into a UserViewHolder and
 * clears them on unbind. Each lookup needs its id to exist with the stated view type. Unbind can
 * run only once, because it nulls its target before clearing the fields.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicJoinUserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private TopicJoinUserAdapter.UserViewHolder target;

  public TopicJoinUserAdapter$UserViewHolder_ViewBinding(
      TopicJoinUserAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_userName'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicJoinUserAdapter.UserViewHolder target = this.target;
    // A second unbind reaches this check and throws, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_userName = null;
    target.tv_phone = null;
    target.tv_date = null;
  }
}

/*
 * Looks up the reply row's avatar, nickname, content, date, load-more link and container by id in
 * the row's root view and stores them in the holder's fields, so the adapter can fill them on each
 * bind. unbind clears the same fields. It works only once per binding: the target reference is
 * dropped first, so a second call throws IllegalStateException.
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

public class CommentAdapter_v1$ChildCommentViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter_v1.ChildCommentViewHolder target;

  @UiThread
  public CommentAdapter_v1$ChildCommentViewHolder_ViewBinding(
      CommentAdapter_v1.ChildCommentViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has another
    // type. The quoted field name is used in that error message.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    // The load-more link and the container are only shown, hidden or given a background, so they
    // are kept as plain View without a cast.
    target.ll_loadMore = Utils.findRequiredView(source, R.id.ll_load_more, "field 'll_loadMore'");
    target.rl_childComment = Utils.findRequiredView(source, R.id.rl_child_comment, "field 'rl_childComment'");
    target.tv_create_date = Utils.findRequiredViewAsType(source, R.id.tv_create_date, "field 'tv_create_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentAdapter_v1.ChildCommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nick = null;
    target.tv_content = null;
    target.ll_loadMore = null;
    target.rl_childComment = null;
    target.tv_create_date = null;
  }
}

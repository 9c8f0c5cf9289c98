/*
 * Binds the top-level comment row for the adapter. It finds thirteen views by id in the inflated
 * layout and assigns them to the holder's fields: avatar, texts, praise widgets, the
 * expand/collapse control with its arrow and placeholder, and the row container. The adapter then
 * reads these fields on every full or partial bind. unbind clears every assigned field and drops
 * the target reference first. A second call therefore throws IllegalStateException instead of
 * clearing again.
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

public class CommentAdapter_v1$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter_v1.CommentViewHolder target;

  @UiThread
  public CommentAdapter_v1$CommentViewHolder_ViewBinding(
      CommentAdapter_v1.CommentViewHolder target, View source) {
    this.target = target;

    // Each required lookup fails at once when the id is absent or the view has the wrong class, so
    // a layout change shows up when the row is created rather than later in a bind.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    // Views that only toggle visibility or take click listeners are stored as plain View. Views
    // whose text, image or background is set use the typed lookup.
    target.rl_showMoreChildComment = Utils.findRequiredView(source, R.id.rl_show_more_child_comment, "field 'rl_showMoreChildComment'");
    target.rl_commentPraise = Utils.findRequiredView(source, R.id.rl_comment_praise, "field 'rl_commentPraise'");
    target.iv_commentPraise = Utils.findRequiredViewAsType(source, R.id.iv_comment_praise, "field 'iv_commentPraise'", ImageView.class);
    target.tv_commentPraiseSize = Utils.findRequiredViewAsType(source, R.id.tv_comment_praise_size, "field 'tv_commentPraiseSize'", TextView.class);
    target.tv_childCommentSize = Utils.findRequiredViewAsType(source, R.id.tv_child_comment_size, "field 'tv_childCommentSize'", TextView.class);
    target.tv_moreReply = Utils.findRequiredViewAsType(source, R.id.tv_more_reply, "field 'tv_moreReply'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    target.rl_comment = Utils.findRequiredView(source, R.id.rl_comment, "field 'rl_comment'");
    target.place_holder = Utils.findRequiredView(source, R.id.place_holder, "field 'place_holder'");
    target.tv_create_date = Utils.findRequiredViewAsType(source, R.id.tv_create_date, "field 'tv_create_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared so the holder's fields can still
    // be nulled in the lines below.
    CommentAdapter_v1.CommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nick = null;
    target.tv_content = null;
    target.rl_showMoreChildComment = null;
    target.rl_commentPraise = null;
    target.iv_commentPraise = null;
    target.tv_commentPraiseSize = null;
    target.tv_childCommentSize = null;
    target.tv_moreReply = null;
    target.iv_arrow = null;
    target.rl_comment = null;
    target.place_holder = null;
    target.tv_create_date = null;
  }
}

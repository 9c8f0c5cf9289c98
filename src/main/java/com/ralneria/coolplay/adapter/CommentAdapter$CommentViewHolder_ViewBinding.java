/*
 * Connects the top-level comment row's views to a CommentAdapter.CommentViewHolder so the adapter
 * can fill them. The constructor resolves every required id inside the inflated row and stores
 * each result on the holder. Image and text views are checked against their expected classes,
 * while the clickable containers stay plain View. unbind nulls the same eleven fields and drops
 * the target, so the holder stops referencing the row's views. Construction must come before
 * unbind, and unbind may be called only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class CommentAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter.CommentViewHolder target;

  /**
   * source must be the inflated top-level comment row. A missing id fails immediately, with an
   * error naming the quoted field.
   */
  public CommentAdapter$CommentViewHolder_ViewBinding(CommentAdapter.CommentViewHolder target,
      View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    // The reply toggle, praise area and whole-comment container are bound untyped because the
    // adapter only sets their visibility and click listeners.
    target.rl_showMoreChildComment = Utils.findRequiredView(source, R.id.rl_show_more_child_comment, "field 'rl_showMoreChildComment'");
    target.rl_commentPraise = Utils.findRequiredView(source, R.id.rl_comment_praise, "field 'rl_commentPraise'");
    target.iv_commentPraise = Utils.findRequiredViewAsType(source, R.id.iv_comment_praise, "field 'iv_commentPraise'", ImageView.class);
    target.tv_commentPraiseSize = Utils.findRequiredViewAsType(source, R.id.tv_comment_praise_size, "field 'tv_commentPraiseSize'", TextView.class);
    target.tv_childCommentSize = Utils.findRequiredViewAsType(source, R.id.tv_child_comment_size, "field 'tv_childCommentSize'", TextView.class);
    target.tv_moreReply = Utils.findRequiredViewAsType(source, R.id.tv_more_reply, "field 'tv_moreReply'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    target.rl_comment = Utils.findRequiredView(source, R.id.rl_comment, "field 'rl_comment'");
  }

  @Override
  public void unbind() {
    CommentAdapter.CommentViewHolder target = this.target;
    // Clearing the target first makes any repeat call throw, so the fields cannot be nulled twice.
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
  }
}

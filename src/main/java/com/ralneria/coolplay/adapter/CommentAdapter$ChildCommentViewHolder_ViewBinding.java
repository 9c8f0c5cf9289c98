/*
 * Wires the child-comment row's views into a CommentAdapter.ChildCommentViewHolder. The
 * constructor looks up each required id inside the inflated row and stores the view on the
 * matching holder field. unbind later clears those same fields, and it can run only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class CommentAdapter$ChildCommentViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter.ChildCommentViewHolder target;

  /**
   * The holder is kept as the target until unbind. Each lookup fails with an error naming the
   * quoted field if the id is absent from the row layout passed as source.
   */
  public CommentAdapter$ChildCommentViewHolder_ViewBinding(CommentAdapter.ChildCommentViewHolder target,
      View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_replayNick = Utils.findRequiredViewAsType(source, R.id.tv_replay_nick, "field 'tv_replayNick'", TextView.class);
    // These three fields are declared as plain View, so unlike the lines above no class check is
    // applied to them.
    target.ll_replay = Utils.findRequiredView(source, R.id.ll_replay, "field 'll_replay'");
    target.ll_loadMore = Utils.findRequiredView(source, R.id.ll_load_more, "field 'll_loadMore'");
    target.line_2 = Utils.findRequiredView(source, R.id.line_2, "field 'line_2'");
  }

  @Override
  public void unbind() {
    CommentAdapter.ChildCommentViewHolder target = this.target;
    // A second call finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_nick = null;
    target.tv_content = null;
    target.tv_replayNick = null;
    target.ll_replay = null;
    target.ll_loadMore = null;
    target.line_2 = null;
  }
}

/*
 * Wires a PostListAdapter.PhotoViewHolder to the views inside one inflated post row, and later
 * releases them. The constructor looks up each view by its resource id and stores it in the
 * matching holder field. unbind() clears those fields and the stored target, so each binding can
 * be released once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class PostListAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind() sets it to null, which is how a second unbind() call is
   * detected.
   */
  private PostListAdapter.PhotoViewHolder target;

  public PostListAdapter$PhotoViewHolder_ViewBinding(PostListAdapter.PhotoViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the row layout or
    // the view has a different type, so the layout must contain all nine ids.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_identification = Utils.findRequiredViewAsType(source, R.id.iv_identification, "field 'iv_identification'", ImageView.class);
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    // The field and id are spelled differently here: tv_userName is filled from tv_user_name.
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_userName'", TextView.class);
    target.tv_likeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tv_likeCount'", TextView.class);
    target.tv_commentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_commentCount'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.iv_menu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'iv_menu'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostListAdapter.PhotoViewHolder target = this.target;
    // A second call finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.iv_identification = null;
    target.rv_list = null;
    target.tv_content = null;
    target.tv_userName = null;
    target.tv_likeCount = null;
    target.tv_commentCount = null;
    target.tv_created = null;
    target.iv_menu = null;
  }
}

/*
 * Wires the views of the post detail screen into the fields of a PostDetailFragment and later
 * releases them. The constructor looks up each view by its resource id under the given root and
 * stores it in the matching fragment field. unbind then sets every one of those fields back to
 * null. The two lists must stay in step: a field assigned in the constructor but not cleared in
 * unbind would keep holding its view after unbinding.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Holds the fragment only from construction until the first unbind, so a repeated unbind can be
 * detected.
 */
public class PostDetailFragment_ViewBinding implements Unbinder {
  private PostDetailFragment target;

  /**
   * Every lookup is required. If an id is missing under source, or a typed lookup finds a view of
   * another class, ButterKnife throws, and the quoted field text names the field in the message.
   */
  public PostDetailFragment_ViewBinding(PostDetailFragment target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.iv_contentMore = Utils.findRequiredViewAsType(source, R.id.iv_content_more, "field 'iv_contentMore'", ImageView.class);
    target.rv_picture = Utils.findRequiredViewAsType(source, R.id.rv_picture, "field 'rv_picture'", ViewPager.class);
    target.iv_favorite = Utils.findRequiredViewAsType(source, R.id.iv_favorite, "field 'iv_favorite'", ImageView.class);
    target.tv_pictureCount = Utils.findRequiredViewAsType(source, R.id.tv_picture_count, "field 'tv_pictureCount'", TextView.class);
    target.tv_commentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_commentCount'", TextView.class);
    target.tv_likeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tv_likeCount'", TextView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    // statusBar, iv_share, cl_titleBar, btn_commit and rl_pictures are fetched as plain View, so
    // no class check is made for them.
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.iv_share = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share'");
    target.cl_titleBar = Utils.findRequiredView(source, R.id.cl_title_bar, "field 'cl_titleBar'");
    target.btn_commit = Utils.findRequiredView(source, R.id.btn_commit, "field 'btn_commit'");
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
    target.rv_commentList = Utils.findRequiredViewAsType(source, R.id.rv_comment_list, "field 'rv_commentList'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.rl_pictures = Utils.findRequiredView(source, R.id.rl_pictures, "field 'rl_pictures'");
  }

  @Override
  public void unbind() {
    PostDetailFragment target = this.target;
    // A second call fails loudly here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored reference before the fields is what makes the check above trip on any
    // later call.
    this.target = null;

    // Dropping each view reference lets the old view tree be collected while the fragment object
    // stays alive. This list mirrors the constructor one for one.
    target.iv_avatar = null;
    target.tv_username = null;
    target.tv_created = null;
    target.tv_content = null;
    target.iv_contentMore = null;
    target.rv_picture = null;
    target.iv_favorite = null;
    target.tv_pictureCount = null;
    target.tv_commentCount = null;
    target.tv_likeCount = null;
    target.iv_back = null;
    target.fullScreenShowFilePageView = null;
    target.statusBar = null;
    target.iv_share = null;
    target.cl_titleBar = null;
    target.btn_commit = null;
    target.et_content = null;
    target.rv_commentList = null;
    target.refreshLayout = null;
    target.rl_pictures = null;
  }
}

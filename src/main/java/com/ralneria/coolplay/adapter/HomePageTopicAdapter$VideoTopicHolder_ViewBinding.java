/*
 * Connects each view field of the adapter's video-row holder to the matching child of an inflated
 * row, and later releases those references. It mirrors the photo-row binding, except that a single
 * JzvdStd player replaces the three preview images, giving fifteen fields. Each lookup casts to
 * the field's type, so a missing id or a view of another class makes construction fail. unbind
 * nulls all fifteen fields and can succeed only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.ralneria.coolplay.R;

/**
 * ButterKnife.bind finds this class from the holder's constructor through this exact name, so the
 * name must track any rename of VideoTopicHolder or its outer adapter.
 */
public class HomePageTopicAdapter$VideoTopicHolder_ViewBinding implements Unbinder {
  private HomePageTopicAdapter.VideoTopicHolder target;

  @UiThread
  public HomePageTopicAdapter$VideoTopicHolder_ViewBinding(HomePageTopicAdapter.VideoTopicHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_reward = Utils.findRequiredViewAsType(source, R.id.iv_reward, "field 'iv_reward'", ImageView.class);
    // As in the photo row, tv_reward is read from the tv_money_amount id.
    target.tv_reward = Utils.findRequiredViewAsType(source, R.id.tv_money_amount, "field 'tv_reward'", TextView.class);
    target.iv_title_head = Utils.findRequiredViewAsType(source, R.id.iv_title_head, "field 'iv_title_head'", ImageView.class);
    target.rl_rewardIcon = Utils.findRequiredViewAsType(source, R.id.rl_reward_icon, "field 'rl_rewardIcon'", LinearLayout.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // The row layout must hold a JzvdStd, or a subclass of it, under video_player; any other view
    // class there fails the cast.
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", JzvdStd.class);
    target.tv_collection_num = Utils.findRequiredViewAsType(source, R.id.tv_collection_num, "field 'tv_collection_num'", TextView.class);
    target.tv_comment_num = Utils.findRequiredViewAsType(source, R.id.tv_comment_num, "field 'tv_comment_num'", TextView.class);
    target.tv_like_num = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tv_like_num'", TextView.class);
    target.tv_dislike_num = Utils.findRequiredViewAsType(source, R.id.tv_dislike_num, "field 'tv_dislike_num'", TextView.class);
    target.tv_update_date = Utils.findRequiredViewAsType(source, R.id.tv_update_date, "field 'tv_update_date'", TextView.class);
    target.iv_collection = Utils.findRequiredViewAsType(source, R.id.iv_collection, "field 'iv_collection'", ImageView.class);
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
    target.iv_dislike = Utils.findRequiredViewAsType(source, R.id.iv_dislike, "field 'iv_dislike'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageTopicAdapter.VideoTopicHolder target = this.target;
    // A second unbind on the same instance throws here, because the line below has already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_reward = null;
    target.tv_reward = null;
    target.iv_title_head = null;
    target.rl_rewardIcon = null;
    target.tv_address = null;
    target.videoPlayer = null;
    target.tv_collection_num = null;
    target.tv_comment_num = null;
    target.tv_like_num = null;
    target.tv_dislike_num = null;
    target.tv_update_date = null;
    target.iv_collection = null;
    target.iv_like = null;
    target.iv_dislike = null;
  }
}

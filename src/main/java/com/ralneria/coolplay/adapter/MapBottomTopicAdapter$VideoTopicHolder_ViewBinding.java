/*
 * Does the same job as the photo row binding, but for a video topic row. The constructor resolves
 * each child view by id into the fields of VideoTopicHolder, and unbind nulls them again. The only
 * layout difference is a single iv_cover image in place of the three preview images. So
 * topic_list_video_item_for_map must hold iv_cover, but this binding never looks up the preview
 * ids.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MapBottomTopicAdapter$VideoTopicHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a repeated call.
   */
  private MapBottomTopicAdapter.VideoTopicHolder target;

  public MapBottomTopicAdapter$VideoTopicHolder_ViewBinding(MapBottomTopicAdapter.VideoTopicHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_reward = Utils.findRequiredViewAsType(source, R.id.iv_reward, "field 'iv_reward'", ImageView.class);
    // tv_reward is looked up by the id tv_money_amount, not by an id matching its own name.
    target.tv_reward = Utils.findRequiredViewAsType(source, R.id.tv_money_amount, "field 'tv_reward'", TextView.class);
    target.iv_title_head = Utils.findRequiredViewAsType(source, R.id.iv_title_head, "field 'iv_title_head'", ImageView.class);
    target.rl_rewardIcon = Utils.findRequiredViewAsType(source, R.id.rl_reward_icon, "field 'rl_rewardIcon'", LinearLayout.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // The only image unique to this row type; the adapter loads the topic cover into it and gives
    // it a click listener that passes the topic to the outside callback.
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_comment_num = Utils.findRequiredViewAsType(source, R.id.tv_comment_num, "field 'tv_comment_num'", TextView.class);
    target.tv_like_num = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tv_like_num'", TextView.class);
    target.tv_dislike_num = Utils.findRequiredViewAsType(source, R.id.tv_dislike_num, "field 'tv_dislike_num'", TextView.class);
    target.tv_update_date = Utils.findRequiredViewAsType(source, R.id.tv_update_date, "field 'tv_update_date'", TextView.class);
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
    target.tv_like = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tv_like'", TextView.class);
    target.iv_dislike = Utils.findRequiredViewAsType(source, R.id.iv_dislike, "field 'iv_dislike'", ImageView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    target.iv_liveRoom = Utils.findRequiredViewAsType(source, R.id.iv_live_room, "field 'iv_liveRoom'", ImageView.class);
  }

  @Override
  public void unbind() {
    MapBottomTopicAdapter.VideoTopicHolder target = this.target;
    // A second call to unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same fields as the constructor, in the same order, so the two lists must be kept in step
    // when a view is added to or removed from the holder.
    target.tv_title = null;
    target.iv_reward = null;
    target.tv_reward = null;
    target.iv_title_head = null;
    target.rl_rewardIcon = null;
    target.tv_address = null;
    target.iv_cover = null;
    target.tv_comment_num = null;
    target.tv_like_num = null;
    target.tv_dislike_num = null;
    target.tv_update_date = null;
    target.iv_like = null;
    target.tv_like = null;
    target.iv_dislike = null;
    target.tv_content = null;
    target.tv_comment = null;
    target.iv_liveRoom = null;
  }
}

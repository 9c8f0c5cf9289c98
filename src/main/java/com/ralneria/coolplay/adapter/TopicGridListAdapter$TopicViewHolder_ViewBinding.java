/*
 * Fills the twelve view fields of a TopicViewHolder from an inflated grid item and clears them
 * again on unbind. The constructor resolves each field by id in the source view, so the layout
 * must contain every id listed here, each with a matching view type. Unbind drops its target
 * reference first, so a second call throws instead of clearing twice.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicGridListAdapter$TopicViewHolder_ViewBinding implements Unbinder {
  private TopicGridListAdapter.TopicViewHolder target;

  public TopicGridListAdapter$TopicViewHolder_ViewBinding(
      TopicGridListAdapter.TopicViewHolder target, View source) {
    this.target = target;

    // The description string passed with each id appears in the exception message when that id is
    // missing, so it must name the field being set.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_rewardAmount = Utils.findRequiredViewAsType(source, R.id.tv_reward_amount, "field 'tv_rewardAmount'", TextView.class);
    target.tv_w = Utils.findRequiredViewAsType(source, R.id.tv_w, "field 'tv_w'", TextView.class);
    target.iv_typeIcon = Utils.findRequiredViewAsType(source, R.id.iv_type_icon, "field 'iv_typeIcon'", ImageView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'imageView'", ImageView.class);
    target.tv_update_date = Utils.findRequiredViewAsType(source, R.id.tv_update_date, "field 'tv_update_date'", TextView.class);
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'iv_like'", ImageView.class);
    target.tv_like = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tv_like'", TextView.class);
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopicGridListAdapter.TopicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields are cleared is what makes the null check above reject
    // repeated unbind calls.
    this.target = null;

    target.tv_title = null;
    target.tv_rewardAmount = null;
    target.tv_w = null;
    target.iv_typeIcon = null;
    target.tv_address = null;
    target.imageView = null;
    target.tv_update_date = null;
    target.iv_like = null;
    target.tv_like = null;
    target.tv_comment = null;
    target.tv_distance = null;
    target.iv_play = null;
  }
}

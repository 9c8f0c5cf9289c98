/*
 * Fills the seven view fields of a topic grid holder from its inflated row, and unbind clears them
 * again. Each lookup is required, so a row layout that lacks one of these ids fails at bind time
 * with the quoted field name, not later with a null view.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MyPublishTopicGridAdapter$TopicViewHolder_ViewBinding implements Unbinder {
  private MyPublishTopicGridAdapter.TopicViewHolder target;

  public MyPublishTopicGridAdapter$TopicViewHolder_ViewBinding(
      MyPublishTopicGridAdapter.TopicViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_picture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'iv_picture'", ImageView.class);
    target.iv_liveRoom = Utils.findRequiredViewAsType(source, R.id.iv_live_room, "field 'iv_liveRoom'", ImageView.class);
    // The layout id rl_shade is bound to the field cl_shade and must be a ConstraintLayout, or the
    // typed lookup fails.
    target.cl_shade = Utils.findRequiredViewAsType(source, R.id.rl_shade, "field 'cl_shade'", ConstraintLayout.class);
    target.tv_topicStatus = Utils.findRequiredViewAsType(source, R.id.tv_topic_status, "field 'tv_topicStatus'", TextView.class);
    target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyPublishTopicGridAdapter.TopicViewHolder target = this.target;
    // Setting target to null before clearing the fields makes any second unbind throw instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_picture = null;
    target.iv_liveRoom = null;
    target.cl_shade = null;
    target.tv_topicStatus = null;
    target.tv_percent = null;
    target.progressBar = null;
  }
}

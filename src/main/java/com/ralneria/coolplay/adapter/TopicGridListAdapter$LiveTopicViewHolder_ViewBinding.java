/*
 * Copies the four views of a live topic list item into the fields of a LiveTopicViewHolder and can
 * later clear them. The constructor looks each view up by id in the item view, and unbind nulls
 * the holder fields so the holder stops referencing the views. Unbind can only run once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicGridListAdapter$LiveTopicViewHolder_ViewBinding implements Unbinder {
  private TopicGridListAdapter.LiveTopicViewHolder target;

  public TopicGridListAdapter$LiveTopicViewHolder_ViewBinding(
      TopicGridListAdapter.LiveTopicViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view there is of another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'imageView'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.audienceNum = Utils.findRequiredViewAsType(source, R.id.audience_num, "field 'audienceNum'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicGridListAdapter.LiveTopicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tv_title = null;
    target.audienceNum = null;
    target.tv_desc = null;
  }
}

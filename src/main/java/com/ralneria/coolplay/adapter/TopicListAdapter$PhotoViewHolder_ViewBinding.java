/*
 * Binds the seven view fields of a topic list row holder to views found by id in the inflated row,
 * and clears them again on unbind. The constructor fills each field through
 * findRequiredViewAsType, which throws with a message naming the field when an id is missing or
 * has another view type. unbind nulls every field and may run only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicListAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are bound; set to null by unbind, which marks the bindings as cleared.
   */
  private TopicListAdapter.PhotoViewHolder target;

  public TopicListAdapter$PhotoViewHolder_ViewBinding(TopicListAdapter.PhotoViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_preview_01, "field 'imageView'", ImageView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_identification = Utils.findRequiredViewAsType(source, R.id.iv_identification, "field 'iv_identification'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_userName'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicListAdapter.PhotoViewHolder target = this.target;
    // A second unbind call lands here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.iv_avatar = null;
    target.iv_identification = null;
    target.tv_title = null;
    target.tv_content = null;
    target.tv_userName = null;
    target.tv_date = null;
  }
}

/*
 * Assigns the holder's three views from the row's view and clears them on unbind. The required
 * lookups throw if an id is missing or its view has another type, so the row layout must hold all
 * three.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicContentViewHolder_ViewBinding implements Unbinder {
  private TopicContentViewHolder target;

  public TopicContentViewHolder_ViewBinding(TopicContentViewHolder target, View source) {
    this.target = target;

    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.ll_location = Utils.findRequiredViewAsType(source, R.id.ll_location, "field 'll_location'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TopicContentViewHolder target = this.target;
    // A null target means unbind already ran; a second call throws rather than silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_content = null;
    target.tv_address = null;
    target.ll_location = null;
  }
}

/*
 * Binds the five TextViews of NotifyMessageAdapter.OrderViewHolder for ButterKnife. The
 * constructor finds each view by id in the item view and writes it into the holder's field, and
 * unbind() clears the same fields. findRequiredViewAsType throws when a view is absent or has
 * another type, and its message names the quoted field.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class NotifyMessageAdapter$OrderViewHolder_ViewBinding implements Unbinder {
  private NotifyMessageAdapter.OrderViewHolder target;

  public NotifyMessageAdapter$OrderViewHolder_ViewBinding(NotifyMessageAdapter.OrderViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    NotifyMessageAdapter.OrderViewHolder target = this.target;
    // Only one unbind is allowed: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_topicTitle = null;
    target.tv_content = null;
    target.tv_contact = null;
    target.tv_date = null;
  }
}

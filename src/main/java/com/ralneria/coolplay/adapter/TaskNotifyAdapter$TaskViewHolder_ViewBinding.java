/*
 * Binds the five text views of a task notification row holder, and releases them again. The
 * constructor looks up each view by id in the row's root view and stores it in the holder's
 * fields. unbind clears those fields and works only once per binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TaskNotifyAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private TaskNotifyAdapter.TaskViewHolder target;

  public TaskNotifyAdapter$TaskViewHolder_ViewBinding(TaskNotifyAdapter.TaskViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the quoted field
    // name goes into that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskNotifyAdapter.TaskViewHolder target = this.target;
    // The target is nulled before its fields, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_topicTitle = null;
    target.tv_content = null;
    target.tv_contact = null;
    target.tv_date = null;
  }
}

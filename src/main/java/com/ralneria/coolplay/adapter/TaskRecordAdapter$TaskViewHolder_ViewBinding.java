/*
 * Connects each of the five TextView fields of a TaskRecordAdapter.TaskViewHolder to the view with
 * the matching id inside the given source view, and releases them again. The constructor does
 * every lookup at once and fails if an id is missing or has another type, while unbind clears the
 * fields and may run only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TaskRecordAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private TaskRecordAdapter.TaskViewHolder target;

  public TaskRecordAdapter$TaskViewHolder_ViewBinding(TaskRecordAdapter.TaskViewHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of quietly nulling fields again.
    TaskRecordAdapter.TaskViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_topicTitle = null;
    target.tv_content = null;
    target.tv_contact = null;
    target.tv_date = null;
  }
}

/*
 * Binds the views of a task-handling screen into fields of TaskDisposeActivity and clears them
 * again. The one-argument constructor searches the activity's window decor view, and the
 * two-argument one looks up each id in the given root. unbind nulls every field set here and drops
 * the activity reference, so it may be called only once per binding.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.coolplay.widget.TraceListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class TaskDisposeActivity_ViewBinding implements Unbinder {
  private TaskDisposeActivity target;

  public TaskDisposeActivity_ViewBinding(TaskDisposeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskDisposeActivity_ViewBinding(TaskDisposeActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout that drops any of these ids fails here.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tv_taskId = Utils.findRequiredViewAsType(source, R.id.tv_task_id, "field 'tv_taskId'", TextView.class);
    target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btn_commit'", Button.class);
    target.et_reason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'et_reason'", EditText.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.pick_picture_view, "field 'picturesListView'", PickPicturesListView.class);
    target.traceListView = Utils.findRequiredViewAsType(source, R.id.trace_list_view, "field 'traceListView'", TraceListView.class);
    // statusBar is kept as a plain View, so no type check is made for it.
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
  }

  @Override
  public void unbind() {
    TaskDisposeActivity target = this.target;
    // A second unbind is refused with an exception rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.progressBar = null;
    target.tv_taskId = null;
    target.btn_commit = null;
    target.et_reason = null;
    target.picturesListView = null;
    target.traceListView = null;
    target.statusBar = null;
  }
}

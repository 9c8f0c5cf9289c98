/*
 * Looks up each bound view by id in the inflated root and assigns it to the matching field of the
 * fragment; unbind clears those fields again. It must be built before the fragment touches any
 * bound view.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class PostPublishFragment_ViewBinding implements Unbinder {
  private PostPublishFragment target;

  public PostPublishFragment_ViewBinding(PostPublishFragment target, View source) {
    this.target = target;

    // Each lookup finds the id in source and casts the view to the field's type; the quoted field
    // name appears in the error when a view is missing.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", 
        MyTitleBar.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field"
        + " 'picturesListView'", PickPicturesListView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'",
        EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field"
        + " 'progressBar'", ProgressBar.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);

    // statusBar is declared as a plain View, so it needs no cast.
    target.statusBar=Utils.findRequiredView(source,R.id.status_bar,"field 'statusBar'");

  }

  @Override
  public void unbind() {
    PostPublishFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.picturesListView = null;
    target.et_content = null;
    target.progressBar = null;
    target.fullScreenShowFilePageView = null;
    target.statusBar=null;
  }
}

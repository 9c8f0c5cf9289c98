/*
 * Binds FeedbackFragment's annotated fields to views inside a given root and wires the publish
 * button, then undoes both in unbind. The constructor looks each id up in source and throws an
 * exception naming the field if a view is missing or has the wrong type. unbind may run once; a
 * second call throws.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's fields are cleared.
   */
  private View btnPublishView;

  @UiThread
  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    this.target = target;

    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.ll_type = Utils.findRequiredViewAsType(source, R.id.ll_type, "field 'll_type'", ViewGroup.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'publishTopic'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    btnPublishView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, then calls publishTopic, which also runs its own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishTopic();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    // Because target is cleared right after this check, any later call fails here, so a double
    // unbind is reported instead of silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picturesListView = null;
    target.et_content = null;
    target.et_contact = null;
    target.tv_type = null;
    target.ll_type = null;
    target.fullScreenShowFilePageView = null;
    target.btn_publish = null;
    target.statusBar = null;

    // Removing the listener drops the button's reference to the fragment, which the anonymous
    // listener holds.
    btnPublishView.setOnClickListener(null);
    btnPublishView = null;
  }
}

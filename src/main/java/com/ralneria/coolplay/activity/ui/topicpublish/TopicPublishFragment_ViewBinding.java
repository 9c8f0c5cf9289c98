/*
 * Binds TopicPublishFragment's view fields and two click handlers to its inflated layout. The
 * constructor finds each view by id, casts it to the field's type, and wires the location row to
 * pickLocation() and the publish button to publishTopic(). unbind() nulls every bound field and
 * removes both listeners; calling it a second time throws. Several field names differ from their
 * layout ids, for example et_content reads R.id.et_goods_description and et_title reads
 * R.id.et_goods_title.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class TopicPublishFragment_ViewBinding implements Unbinder {
  private TopicPublishFragment target;

  /**
   * Held only so unbind can detach their click listeners.
   */
  private View view7f090461;

  private View view7f0900b8;

  public TopicPublishFragment_ViewBinding(final TopicPublishFragment target, View source) {
    this.target = target;

    View view;
    // The lookups are required: a missing id or a mismatched view type throws here when the
    // fragment binds.
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_goods_description, "field 'et_content'", EditText.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_goods_title, "field 'et_title'", EditText.class);
    // fl_bigPicture and statusBar are bound as plain View, with no cast.
    target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    // One lookup serves both the rl_location field and the pickLocation click, so both depend on
    // the same id.
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'pickLocation'");
    target.rl_location = Utils.castView(view, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
    view7f090461 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickLocation();
      }
    });
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'publishTopic'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    view7f0900b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishTopic();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.et_taskCount = Utils.findRequiredViewAsType(source, R.id.et_task_count, "field 'et_taskCount'", EditText.class);
  }

  @Override
  public void unbind() {
    TopicPublishFragment target = this.target;
    // Guards against a second unbind, since the target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picturesListView = null;
    target.et_content = null;
    target.et_title = null;
    target.fl_bigPicture = null;
    target.iv_background = null;
    target.titleBar = null;
    target.sv_container = null;
    target.progressBar = null;
    target.fullScreenShowFilePageView = null;
    target.rl_location = null;
    target.tv_address = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.et_taskCount = null;

    // Clearing the listeners stops the views from holding the fragment after unbinding.
    view7f090461.setOnClickListener(null);
    view7f090461 = null;
    view7f0900b8.setOnClickListener(null);
    view7f0900b8 = null;
  }
}

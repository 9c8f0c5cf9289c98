/*
 * Connects TopicPublishFragment2's @BindView fields and two click handlers to views in its
 * inflated layout, on the fragment's ButterKnife.bind call. The constructor looks up each view by
 * id and casts it to the field's type. It sends publish-button clicks to publishTopic() and
 * pick-time-row clicks to startDateChoose() through debouncing listeners. unbind() reverses this
 * by nulling the fields and removing both listeners, and it may be called only once.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

public class TopicPublishFragment2_ViewBinding implements Unbinder {
  private TopicPublishFragment2 target;

  /**
   * The two clickable views are kept so unbind can remove their click listeners.
   */
  private View view7f0900b8;

  private View view7f090470;

  public TopicPublishFragment2_ViewBinding(final TopicPublishFragment2 target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has the wrong
    // type, so the layout and the fields must change together.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // One lookup serves both the btn_publish field and the publishTopic click, so both depend on
    // the same id.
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
    target.tv_outDate = Utils.findRequiredViewAsType(source, R.id.tv_out_date, "field 'tv_outDate'", TextView.class);
    target.switch_btn = Utils.findRequiredViewAsType(source, R.id.switch_btn, "field 'switch_btn'", Switch.class);
    target.tv_startDate = Utils.findRequiredViewAsType(source, R.id.tv_starting_date, "field 'tv_startDate'", TextView.class);
    target.et_normalPrice = Utils.findRequiredViewAsType(source, R.id.et_normal_price, "field 'et_normalPrice'", EditText.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label_1, "field 'tv_label'", TextView.class);
    target.rl_outTime = Utils.findRequiredViewAsType(source, R.id.rl_out_time, "field 'rl_outTime'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.rl_pick_time, "method 'startDateChoose'");
    view7f090470 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDateChoose();
      }
    });
  }

  @Override
  public void unbind() {
    TopicPublishFragment2 target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.progressBar = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.tv_outDate = null;
    target.switch_btn = null;
    target.tv_startDate = null;
    target.et_normalPrice = null;
    target.tv_label = null;
    target.rl_outTime = null;

    // Removing the listeners drops their references to the fragment held by the views.
    view7f0900b8.setOnClickListener(null);
    view7f0900b8 = null;
    view7f090470.setOnClickListener(null);
    view7f090470 = null;
  }
}

/*
 * Connects the topic publish screen's views to fields of its activity and routes its taps to
 * activity methods, then undoes that on request. The constructor fills each view field by id from
 * the given root. For the location row, publish button and time row it attaches listeners that
 * call pickLocation, publishTopic and dateChoose. Those three clickable views are remembered here
 * so unbind can detach their listeners after clearing the activity's fields. unbind may be called
 * only once per instance.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class TopicPublishActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a repeated call.
   */
  private TopicPublishActivity target;

  /**
   * Kept only for unbind, which detaches the listeners because each one holds the activity.
   */
  private View locationClickView;

  private View publishClickView;

  private View pickTimeClickView;

  /**
   * Uses the window's decor view as the root, so ids anywhere in the activity's layout resolve.
   */
  public TopicPublishActivity_ViewBinding(TopicPublishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopicPublishActivity_ViewBinding(final TopicPublishActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id raises an error whose message includes the quoted
    // field text, and the typed variant also rejects a view of the wrong class.
    target.tv_startDate = Utils.findRequiredViewAsType(source, R.id.tv_starting_date, "field 'tv_startDate'", TextView.class);
    target.tv_stopDate = Utils.findRequiredViewAsType(source, R.id.tv_stop_date, "field 'tv_stopDate'", TextView.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_goods_description, "field 'et_content'", EditText.class);
    // The title field is filled from the view whose id is et_goods_title, so the layout id and the
    // field name differ here.
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_goods_title, "field 'et_title'", EditText.class);
    target.tv_priceTag = Utils.findRequiredViewAsType(source, R.id.tv_price_tag, "field 'tv_priceTag'", TextView.class);
    target.et_normalPrice = Utils.findRequiredViewAsType(source, R.id.et_normal_price, "field 'et_normalPrice'", EditText.class);
    // Untyped lookups such as this one leave the field as a plain View, so any widget class with
    // that id is accepted.
    target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.rl_NormalPrice = Utils.findRequiredView(source, R.id.rl_normal_price, "field 'rl_NormalPrice'");
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    // One lookup serves both the field and the click handler, and the description names both so an
    // error points at either use.
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'pickLocation'");
    target.rl_location = Utils.castView(view, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
    locationClickView = view;
    // The listener is debounced: clicks arriving before its posted re-enable has run are dropped,
    // so a quick double tap calls pickLocation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickLocation();
      }
    });
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'publishTopic'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", Button.class);
    publishClickView = view;
    // The same debouncing applies here, so a double tap on the publish button calls publishTopic
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishTopic();
      }
    });
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.cl_taskConfig = Utils.findRequiredViewAsType(source, R.id.cl_task_config, "field 'cl_taskConfig'", ConstraintLayout.class);
    target.et_taskCount = Utils.findRequiredViewAsType(source, R.id.et_task_count, "field 'et_taskCount'", EditText.class);
    // The time row has a handler but no field, so its view is stored only to let unbind remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.rl_pick_time, "method 'dateChoose'");
    pickTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateChoose();
      }
    });
  }

  @Override
  public void unbind() {
    TopicPublishActivity target = this.target;
    // Clearing target before anything else makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_startDate = null;
    target.tv_stopDate = null;
    target.picturesListView = null;
    target.et_content = null;
    target.et_title = null;
    target.tv_priceTag = null;
    target.et_normalPrice = null;
    target.fl_bigPicture = null;
    target.iv_background = null;
    target.titleBar = null;
    target.rl_NormalPrice = null;
    target.sv_container = null;
    target.progressBar = null;
    target.fullScreenShowFilePageView = null;
    target.rl_location = null;
    target.tv_address = null;
    target.btn_publish = null;
    target.statusBar = null;
    target.cl_taskConfig = null;
    target.et_taskCount = null;

    // Listeners are detached after the fields are nulled; without this, a view kept elsewhere
    // could still route a tap to the activity.
    locationClickView.setOnClickListener(null);
    locationClickView = null;
    publishClickView.setOnClickListener(null);
    publishClickView = null;
    pickTimeClickView.setOnClickListener(null);
    pickTimeClickView = null;
  }
}

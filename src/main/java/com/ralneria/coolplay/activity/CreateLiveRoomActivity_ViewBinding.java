/*
 * Connects CreateLiveRoomActivity's layout to its fields and click handlers in the ButterKnife
 * pattern. The constructor looks up each view by id, casts it and stores it on the activity. It
 * also attaches debounced listeners that call the activity's location, publish and desc methods.
 * The views carrying listeners are kept here so unbind can detach them. unbind leaves the
 * activity's bound fields null, and a second call throws.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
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

public class CreateLiveRoomActivity_ViewBinding implements Unbinder {
  private CreateLiveRoomActivity target;

  private View rlLocationView;
  private View btnPublishView;
  private View rlDescriptionView;

  /**
   * Uses the window's decor view as the search root, so the layout must already be set when this
   * runs.
   */
  public CreateLiveRoomActivity_ViewBinding(CreateLiveRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateLiveRoomActivity_ViewBinding(CreateLiveRoomActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the field if the id is missing or
    // the type differs, so a layout mismatch fails at bind time instead of as a later null.
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'et_title'", EditText.class);
    target.fl_bigPicture = Utils.findRequiredView(source, R.id.fl_bigPicture, "field 'fl_bigPicture'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.img_bg_black, "field 'iv_background'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    View view;
    // rl_location is both a field and a click target, so it is found once as a plain View, then
    // cast, and the message names both.
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'location'");
    target.rl_location = Utils.castView(view, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
    rlLocationView = view;
    // The debouncing listener suppresses rapid repeated taps, so a quick double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'publish'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", Button.class);
    btnPublishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publish();
      }
    });
    // rl_description has no field on the activity; only its click is bound, so the view is kept
    // just for unbind.
    view = Utils.findRequiredView(source, R.id.rl_description, "method 'desc'");
    rlDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.desc();
      }
    });
  }

  @Override
  public void unbind() {
    CreateLiveRoomActivity target = this.target;
    // Clearing target first makes any second unbind fail fast.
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

    // Removing the listeners stops these views from holding the activity through the captured
    // target.
    rlLocationView.setOnClickListener(null);
    rlLocationView = null;
    btnPublishView.setOnClickListener(null);
    btnPublishView = null;
    rlDescriptionView.setOnClickListener(null);
    rlDescriptionView = null;
  }
}

/*
 * Binds the advertisement-content screen's views to fields of SetAdvertisementContentActivity and
 * routes taps on five views to its confirm, selectTopic, deleteSelectTopic, tipsForwardTopic and
 * tipsForwardExternalUrl methods. The constructor looks up each view by id under a root view,
 * casts it and assigns it to the activity, and it also keeps each clickable view in this object's
 * own fields. unbind reverses this: it clears the activity's view fields and detaches every click
 * listener, and it may run only once per binding.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.PickPicturesListView;

public class SetAdvertisementContentActivity_ViewBinding implements Unbinder {
  private SetAdvertisementContentActivity target;

  private View btnConfirmView;

  private View rlSelectForwardTopicView;

  private View ivDeleteView;

  private View tvTipsForwardTopicView;

  private View tvTipsForwardExternalUrlView;

  /**
   * Convenience form for an activity that uses the window's decor view as the lookup root, so it
   * must run after the content view is set or the required lookups fail.
   */
  public SetAdvertisementContentActivity_ViewBinding(SetAdvertisementContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils.findRequired call throws if the id is absent under source or the view has the wrong
   * class, and the quoted text names the field or method in that error.
   */
  public SetAdvertisementContentActivity_ViewBinding(final SetAdvertisementContentActivity target,
      View source) {
    this.target = target;

    target.tv_liveRoomTitle = Utils.findRequiredViewAsType(source, R.id.tv_live_room_title, "field 'tv_liveRoomTitle'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.et_forwardUrl = Utils.findRequiredViewAsType(source, R.id.et_forward_url, "field 'et_forwardUrl'", EditText.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // A view with both a field and a click method is looked up once, cast for the field, and also
    // saved as a plain View so unbind can remove its listener later.
    View view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'confirm'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    btnConfirmView = view;
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a quick
    // double tap calls confirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    target.rl_forwardExternalUrl = Utils.findRequiredViewAsType(source, R.id.rl_forward_external_url, "field 'rl_forwardExternalUrl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_select_forward_topic, "field 'rl_forwardTopic' and method 'selectTopic'");
    target.rl_forwardTopic = view;
    rlSelectForwardTopicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTopic();
      }
    });
    target.iv_picture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'iv_picture'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'iv_delete' and method 'deleteSelectTopic'");
    target.iv_delete = Utils.castView(view, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteSelectTopic();
      }
    });
    target.tv_itemType = Utils.findRequiredViewAsType(source, R.id.tv_item_type, "field 'tv_itemType'", TextView.class);
    // This field is filled from the view with id relativeLayout and stays a plain View, with no
    // cast.
    target.ll_forwardTopic = Utils.findRequiredView(source, R.id.relativeLayout, "field 'll_forwardTopic'");
    // The two tips views get listeners but no activity field, so only this binding holds them.
    view = Utils.findRequiredView(source, R.id.tv_tips_forward_topic, "method 'tipsForwardTopic'");
    tvTipsForwardTopicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsForwardTopic();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tips_forward_external_url, "method 'tipsForwardExternalUrl'");
    tvTipsForwardExternalUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsForwardExternalUrl();
      }
    });
  }

  @Override
  public void unbind() {
    SetAdvertisementContentActivity target = this.target;
    // The target is cleared before anything else, so a second unbind finds null and throws instead
    // of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_liveRoomTitle = null;
    target.tv_time = null;
    target.et_forwardUrl = null;
    target.picturesListView = null;
    target.progressBar = null;
    target.btn_confirm = null;
    target.rl_forwardExternalUrl = null;
    target.rl_forwardTopic = null;
    target.iv_picture = null;
    target.iv_delete = null;
    target.tv_itemType = null;
    target.ll_forwardTopic = null;

    // The listeners capture the activity, so they are removed to stop the views from keeping it
    // reachable.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    rlSelectForwardTopicView.setOnClickListener(null);
    rlSelectForwardTopicView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    tvTipsForwardTopicView.setOnClickListener(null);
    tvTipsForwardTopicView = null;
    tvTipsForwardExternalUrlView.setOnClickListener(null);
    tvTipsForwardExternalUrlView = null;
  }
}

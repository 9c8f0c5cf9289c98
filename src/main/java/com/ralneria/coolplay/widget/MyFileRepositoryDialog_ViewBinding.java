/*
 * Connects MyFileRepositoryDialog's @BindView fields to views in its inflated layout. The
 * constructor looks up each id in source and casts it to the field's type, failing with the
 * field's name if the view is missing or of another type. unbind clears those fields and the
 * stored target.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class MyFileRepositoryDialog_ViewBinding implements Unbinder {
  private MyFileRepositoryDialog target;

  /**
   * source must already contain all seven ids; ButterKnife.bind in onCreateView passes the freshly
   * inflated layout.
   */
  @UiThread
  public MyFileRepositoryDialog_ViewBinding(MyFileRepositoryDialog target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rv_myFile = Utils.findRequiredViewAsType(source, R.id.rv_my_file, "field 'rv_myFile'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tv_confirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tv_videoCount = Utils.findRequiredViewAsType(source, R.id.tv_video_count, "field 'tv_videoCount'", TextView.class);
    target.tv_pictureCount = Utils.findRequiredViewAsType(source, R.id.tv_picture_count, "field 'tv_pictureCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFileRepositoryDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    this.target = null;

    target.refreshLayout = null;
    target.rv_myFile = null;
    target.progressBar = null;
    target.tv_confirm = null;
    target.iv_back = null;
    target.tv_videoCount = null;
    target.tv_pictureCount = null;
  }
}

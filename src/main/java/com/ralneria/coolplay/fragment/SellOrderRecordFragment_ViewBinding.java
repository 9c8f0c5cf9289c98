/*
 * Binds the three views of SellOrderRecordFragment by id when constructed and clears them again in
 * unbind, so the fragment holds no view references once its view is gone; the constructor must run
 * after a layout with these ids has been inflated into source.
 */
package com.ralneria.coolplay.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class SellOrderRecordFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; unbind sets it to null first, and that null is how
   * a second call is detected.
   */
  private SellOrderRecordFragment target;

  public SellOrderRecordFragment_ViewBinding(SellOrderRecordFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rl_offer = Utils.findRequiredViewAsType(source, R.id.rl_offer, "field 'rl_offer'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SellOrderRecordFragment target = this.target;
    // unbind may run once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rl_offer = null;
    target.progressBar = null;
  }
}

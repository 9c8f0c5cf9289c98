/*
 * Binds the cover holder's iv_cover field to the ImageView with id iv_cover in the given view and
 * clears it again in unbind, which may run only once per binding.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class CoverSelectAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private CoverSelectAdapter.MyViewHolder target;

  @UiThread
  public CoverSelectAdapter$MyViewHolder_ViewBinding(CoverSelectAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoverSelectAdapter.MyViewHolder target = this.target;
    // A second unbind finds target already null and throws rather than repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_cover = null;
  }
}

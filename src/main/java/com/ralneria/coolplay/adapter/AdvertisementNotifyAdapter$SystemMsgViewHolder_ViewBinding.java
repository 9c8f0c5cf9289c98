/*
 * Fills and clears the three TextView fields of an advertisement notification row holder. The
 * constructor finds each view by id in the row and throws if one is missing or is not a TextView.
 * unbind nulls the holder's fields and may run only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AdvertisementNotifyAdapter$SystemMsgViewHolder_ViewBinding implements Unbinder {
  private AdvertisementNotifyAdapter.SystemMsgViewHolder target;

  public AdvertisementNotifyAdapter$SystemMsgViewHolder_ViewBinding(
      AdvertisementNotifyAdapter.SystemMsgViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    AdvertisementNotifyAdapter.SystemMsgViewHolder target = this.target;
    // The target is nulled on the first call, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.tv_date = null;
  }
}

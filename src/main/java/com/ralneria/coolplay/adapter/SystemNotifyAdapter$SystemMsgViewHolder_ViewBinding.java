/*
 * Generated view binding for a system-message row. The constructor finds the title, content and
 * date TextViews in the row view by id and assigns them into the holder, and unbind sets them back
 * to null; unbind may run only once.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class SystemNotifyAdapter$SystemMsgViewHolder_ViewBinding implements Unbinder {
  private SystemNotifyAdapter.SystemMsgViewHolder target;

  public SystemNotifyAdapter$SystemMsgViewHolder_ViewBinding(
      SystemNotifyAdapter.SystemMsgViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that names the field when the id is missing
    // from the layout or has another view type.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemNotifyAdapter.SystemMsgViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, instead of silently nulling
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.tv_date = null;
  }
}

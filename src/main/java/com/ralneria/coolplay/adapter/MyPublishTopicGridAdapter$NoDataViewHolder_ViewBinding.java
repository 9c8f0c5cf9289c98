/*
 * Connects the no-data placeholder holder's tv_tips field to the TextView with id tv_tips in the
 * inflated row, and unbind clears that field again. The first unbind drops the target reference,
 * so a second unbind throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class MyPublishTopicGridAdapter$NoDataViewHolder_ViewBinding implements Unbinder {
  private MyPublishTopicGridAdapter.NoDataViewHolder target;

  public MyPublishTopicGridAdapter$NoDataViewHolder_ViewBinding(
      MyPublishTopicGridAdapter.NoDataViewHolder target, View source) {
    this.target = target;

    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
  }

  @Override
  public void unbind() {
    MyPublishTopicGridAdapter.NoDataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tips = null;
  }
}

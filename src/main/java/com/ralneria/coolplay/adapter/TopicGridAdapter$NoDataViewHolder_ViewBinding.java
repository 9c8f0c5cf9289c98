/*
 * Binds the single tips TextView of a TopicGridAdapter.NoDataViewHolder placeholder row, and nulls
 * it again on unbind, which throws if called a second time.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TopicGridAdapter$NoDataViewHolder_ViewBinding implements Unbinder {
  private TopicGridAdapter.NoDataViewHolder target;

  @UiThread
  public TopicGridAdapter$NoDataViewHolder_ViewBinding(TopicGridAdapter.NoDataViewHolder target,
      View source) {
    this.target = target;

    // Throws if the placeholder layout has no TextView with id tv_tips.
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicGridAdapter.NoDataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tips = null;
  }
}

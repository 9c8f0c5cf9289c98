/*
 * Binds the three TextView fields of CountDownView and clears them again. The constructor looks
 * each field up by id in the source view and casts it, and unbind nulls the fields; unbind can be
 * called only once.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class CountDownView_ViewBinding implements Unbinder {
  private CountDownView target;

  @UiThread
  public CountDownView_ViewBinding(CountDownView target) {
    this(target, target);
  }

  @UiThread
  public CountDownView_ViewBinding(CountDownView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a TextView; the quoted
    // text names the field in that error.
    target.tv_countDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tv_countDown'", TextView.class);
    target.tv_second = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tv_second'", TextView.class);
    target.tv_secondEnd = Utils.findRequiredViewAsType(source, R.id.tv_second_end, "field 'tv_secondEnd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountDownView target = this.target;
    // A second unbind fails here; target is nulled before the fields so this binding cannot be
    // used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_countDown = null;
    target.tv_second = null;
    target.tv_secondEnd = null;
  }
}

/*
 * Binds the offer dialog's input, radio-button and button fields to views under a given root, and
 * routes taps on the back and close views to the dialog's back() and close() methods. There is
 * only a two-argument constructor, so the caller must supply the root view. unbind nulls the
 * fields, detaches both click listeners and may run only once.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class OfferDialog_ViewBinding implements Unbinder {
  private OfferDialog target;

  /**
   * Keeps the back view so that unbind can remove its click listener.
   */
  private View view7f090064;

  /**
   * Kept for the same reason, for the close view.
   */
  private View view7f090112;

  public OfferDialog_ViewBinding(final OfferDialog target, View source) {
    this.target = target;

    View view;
    target.et_offer = Utils.findRequiredViewAsType(source, R.id.et_offer, "field 'et_offer'", EditText.class);
    target.rg_offer = Utils.findRequiredViewAsType(source, R.id.rg_offer, "field 'rg_offer'", RadioGroup.class);
    target.rb_200 = Utils.findRequiredViewAsType(source, R.id.rb_200, "field 'rb_200'", RadioButton.class);
    target.rb_500 = Utils.findRequiredViewAsType(source, R.id.rb_500, "field 'rb_500'", RadioButton.class);
    target.rb_1000 = Utils.findRequiredViewAsType(source, R.id.rb_1000, "field 'rb_1000'", RadioButton.class);
    target.rb_2000 = Utils.findRequiredViewAsType(source, R.id.rb_2000, "field 'rb_2000'", RadioButton.class);
    target.btn_custom_offer = Utils.findRequiredViewAsType(source, R.id.btn_custom_offer, "field 'btn_custom_offer'", Button.class);
    target.btn_quickOffer = Utils.findRequiredViewAsType(source, R.id.btn_quick_offer, "field 'btn_quickOffer'", Button.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view7f090064 = view;
    // DebouncingOnClickListener uses a shared flag that drops further clicks on any such view
    // until its reset is posted back to the main thread, so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view7f090112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    OfferDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_offer = null;
    target.rg_offer = null;
    target.rb_200 = null;
    target.rb_500 = null;
    target.rb_1000 = null;
    target.rb_2000 = null;
    target.btn_custom_offer = null;
    target.btn_quickOffer = null;
    target.tv_title = null;

    // The anonymous listeners hold the dialog, so they are detached here; otherwise they would
    // keep calling it after unbind.
    view7f090064.setOnClickListener(null);
    view7f090064 = null;
    view7f090112.setOnClickListener(null);
    view7f090112 = null;
  }
}

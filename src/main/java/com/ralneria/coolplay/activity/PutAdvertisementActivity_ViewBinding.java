/*
 * ButterKnife binding for PutAdvertisementActivity. The constructor looks up each required view in
 * the source view, assigns it to the activity's fields, and attaches a debounced click listener to
 * the offer button that calls target.offer(). unbind nulls those fields, detaches the listener,
 * and marks the binding as cleared.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.TimeSelectorView;
import com.ralneria.easeui.widget.MyTitleBar;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class PutAdvertisementActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null to record that the bindings are cleared.
   */
  private PutAdvertisementActivity target;

  /**
   * Holds the offer button so that unbind can remove its click listener.
   */
  private View view7f0900af;

  public PutAdvertisementActivity_ViewBinding(PutAdvertisementActivity target) {
    // Binds against the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public PutAdvertisementActivity_ViewBinding(final PutAdvertisementActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when its id is absent or the view has
    // the wrong type, so a layout change that drops one of these ids fails at bind time.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.tv_liveRoomTitle = Utils.findRequiredViewAsType(source, R.id.tv_live_room_title, "field 'tv_liveRoomTitle'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rv_offer = Utils.findRequiredViewAsType(source, R.id.rv_offer, "field 'rv_offer'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.et_offerAmount = Utils.findRequiredViewAsType(source, R.id.et_offer_amount, "field 'et_offerAmount'", EditText.class);
    target.et_deposit = Utils.findRequiredViewAsType(source, R.id.et_deposit, "field 'et_deposit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_offer, "field 'btn_offer' and method 'offer'");
    target.btn_offer = Utils.castView(view, R.id.btn_offer, "field 'btn_offer'", Button.class);
    view7f0900af = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so offer() is not called several times
    // from one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.offer();
      }
    });
    target.tv_startDate = Utils.findRequiredViewAsType(source, R.id.tv_starting_date, "field 'tv_startDate'", TextView.class);
    target.time_selector = Utils.findRequiredViewAsType(source, R.id.time_selector, "field 'time_selector'", TimeSelectorView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
  }

  @Override
  public void unbind() {
    PutAdvertisementActivity target = this.target;
    // A second unbind throws instead of silently nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.tv_liveRoomTitle = null;
    target.refreshLayout = null;
    target.rv_offer = null;
    target.progressBar = null;
    target.et_offerAmount = null;
    target.et_deposit = null;
    target.btn_offer = null;
    target.tv_startDate = null;
    target.time_selector = null;
    target.titleBar = null;

    // Removing the listener drops its reference to the activity, and the field is then cleared.
    view7f0900af.setOnClickListener(null);
    view7f0900af = null;
  }
}

/*
 * Connects the layout views of an AdvertisementActivity to its fields and sends taps on the offer
 * button to the activity's offer() method. The constructor fills every field in one pass, and
 * unbind() undoes it by clearing the same fields and the button listener. Each lookup through
 * ButterKnife's Utils throws if the id is missing or the view has another type, so the layout must
 * contain all of them.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class AdvertisementActivity_ViewBinding implements Unbinder {
  /**
   * Set at construction and nulled by unbind(), which makes it the marker of whether the bindings
   * are still live.
   */
  private AdvertisementActivity target;

  /**
   * Keeps the offer button so unbind() can detach its click listener after the activity's own
   * field has been cleared.
   */
  private View view7f0900af;

  public AdvertisementActivity_ViewBinding(AdvertisementActivity target) {
    // The decor view is the window's root, so ids from the content view can only be found once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public AdvertisementActivity_ViewBinding(final AdvertisementActivity target, View source) {
    this.target = target;

    View view;
    target.tv_liveRoomTitle = Utils.findRequiredViewAsType(source, R.id.tv_live_room_title, "field 'tv_liveRoomTitle'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
    target.tv_countDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tv_countDown'", TextView.class);
    target.tv_second = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tv_second'", TextView.class);
    target.tv_currentPrice = Utils.findRequiredViewAsType(source, R.id.tv_current_price, "field 'tv_currentPrice'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.rv_offer = Utils.findRequiredViewAsType(source, R.id.rv_offer, "field 'rv_offer'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.et_offerAmount = Utils.findRequiredViewAsType(source, R.id.et_offer_amount, "field 'et_offerAmount'", EditText.class);
    // Looked up as a plain View first because the same view feeds both the field and the click
    // listener, and the message names both for the error raised when it is missing.
    view = Utils.findRequiredView(source, R.id.btn_offer, "field 'btn_offer' and method 'offer'");
    target.btn_offer = Utils.castView(view, R.id.btn_offer, "field 'btn_offer'", Button.class);
    view7f0900af = view;
    // The debouncing listener ignores further clicks until its re-enable is posted back to the
    // main thread, so a fast double tap reaches offer() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.offer();
      }
    });
    target.tv_secondEnd = Utils.findRequiredViewAsType(source, R.id.tv_second_end, "field 'tv_secondEnd'", TextView.class);
  }

  @Override
  public void unbind() {
    AdvertisementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_liveRoomTitle = null;
    target.tv_startTime = null;
    target.tv_countDown = null;
    target.tv_second = null;
    target.tv_currentPrice = null;
    target.refreshLayout = null;
    target.rv_offer = null;
    target.progressBar = null;
    target.toolbar = null;
    target.et_offerAmount = null;
    target.btn_offer = null;
    target.tv_secondEnd = null;

    // Removing the listener drops the anonymous class's hold on the activity, so the button no
    // longer keeps it reachable.
    view7f0900af.setOnClickListener(null);
    view7f0900af = null;
  }
}

/*
 * Wires the offer dialog's view fields to the views in its layout, and clears them again. Each
 * binding belongs to one dialog instance. The constructor looks up each view by id under a root
 * view and stores it in the dialog's matching field. unbind nulls those same fields and the stored
 * target, and a second call to it throws.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class OfferDialogV1_ViewBinding implements Unbinder {
  private OfferDialogV1 target;

  /**
   * Uses the dialog window's decor view as the lookup root, so the lookups only succeed once the
   * dialog's content view has been set.
   */
  public OfferDialogV1_ViewBinding(OfferDialogV1 target) {
    this(target, target.getWindow().getDecorView());
  }

  public OfferDialogV1_ViewBinding(OfferDialogV1 target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_bidIncrement = Utils.findRequiredViewAsType(source, R.id.tv_bind_increment, "field 'tv_bidIncrement'", TextView.class);
    target.tv_currentPrice = Utils.findRequiredViewAsType(source, R.id.tv_current_price, "field 'tv_currentPrice'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
    target.et_offerAmount = Utils.findRequiredViewAsType(source, R.id.et_offer_amount, "field 'et_offerAmount'", EditText.class);
    target.btn_offer = Utils.findRequiredViewAsType(source, R.id.btn_offer, "field 'btn_offer'", Button.class);
    target.rv_offerList = Utils.findRequiredViewAsType(source, R.id.rv_offer_list, "field 'rv_offerList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.countdownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countdownView'", CountDownView.class);
    // This one is bound without a class check, so the field receives a plain View.
    target.leftLayout = Utils.findRequiredView(source, R.id.left_layout, "field 'leftLayout'");
    target.mTvPopupMsg = Utils.findRequiredViewAsType(source, R.id.tv_popup_msg, "field 'mTvPopupMsg'", TextView.class);
    target.tv_deposit = Utils.findRequiredViewAsType(source, R.id.tv_deposit, "field 'tv_deposit'", TextView.class);
  }

  @Override
  public void unbind() {
    OfferDialogV1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above instead of
    // quietly nulling the fields again.
    this.target = null;

    target.tv_title = null;
    target.tv_bidIncrement = null;
    target.tv_currentPrice = null;
    target.refreshLayout = null;
    target.et_offerAmount = null;
    target.btn_offer = null;
    target.rv_offerList = null;
    target.progressBar = null;
    target.countdownView = null;
    target.leftLayout = null;
    target.mTvPopupMsg = null;
    target.tv_deposit = null;
  }
}

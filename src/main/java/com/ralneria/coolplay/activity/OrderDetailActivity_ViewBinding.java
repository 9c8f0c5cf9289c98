/*
 * Binds the views of an OrderDetailActivity layout to that activity's fields, and clears them
 * again. The one-argument constructor uses the window's decor view as the root, so it must run
 * after the content view is set; the two-argument form looks up every id under whichever root it
 * is given. Each Utils.findRequiredViewAsType lookup throws an exception naming the field if the
 * id is absent or the view has a different type. unbind nulls every bound field and drops the
 * target, and a second call throws.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private OrderDetailActivity target;

  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // The decor view spans the whole window, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    this.target = target;

    // The quoted description is only used in the error message when the view is missing or has the
    // wrong type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_orderId'", TextView.class);
    // et_phone is looked up as a TextView, not as an EditText like the contact and address fields
    // next to it.
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", TextView.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    target.btn_selectAddress = Utils.findRequiredViewAsType(source, R.id.btn_select_address, "field 'btn_selectAddress'", Button.class);
    // The btn_commit field is bound to the view whose id is btn_pay_order.
    target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_pay_order, "field 'btn_commit'", Button.class);
    target.btn_cancelOrder = Utils.findRequiredViewAsType(source, R.id.btn_cancel_order, "field 'btn_cancelOrder'", Button.class);
    target.tv_orderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tv_orderStatus'", TextView.class);
    target.rl_expiryTime = Utils.findRequiredViewAsType(source, R.id.rl_expiry_time, "field 'rl_expiryTime'", RelativeLayout.class);
    target.tv_expiryTime = Utils.findRequiredViewAsType(source, R.id.tv_expiry_time, "field 'tv_expiryTime'", TextView.class);
    target.ll_orderReceiveInfo = Utils.findRequiredViewAsType(source, R.id.ll_order_receive_info, "field 'll_orderReceiveInfo'", LinearLayout.class);
    target.rl_sendStatus = Utils.findRequiredViewAsType(source, R.id.rl_send_status, "field 'rl_sendStatus'", RelativeLayout.class);
    target.tv_sendStatus = Utils.findRequiredViewAsType(source, R.id.tv_send_status, "field 'tv_sendStatus'", TextView.class);
    target.tv_orderType = Utils.findRequiredViewAsType(source, R.id.tv_order_type, "field 'tv_orderType'", TextView.class);
    target.ll_deposit = Utils.findRequiredViewAsType(source, R.id.ll_deposit, "field 'll_deposit'", LinearLayout.class);
    target.tv_deposit = Utils.findRequiredViewAsType(source, R.id.tv_deposit, "field 'tv_deposit'", TextView.class);
    target.btn_orderSend = Utils.findRequiredViewAsType(source, R.id.btn_order_send, "field 'btn_orderSend'", Button.class);
  }

  @Override
  public void unbind() {
    OrderDetailActivity target = this.target;
    // Guards against a second unbind once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each reference leaves the activity holding none of these views after unbinding.
    target.progressBar = null;
    target.toolbar = null;
    target.tv_topicTitle = null;
    target.tv_amount = null;
    target.tv_orderId = null;
    target.et_phone = null;
    target.et_contact = null;
    target.et_address = null;
    target.btn_selectAddress = null;
    target.btn_commit = null;
    target.btn_cancelOrder = null;
    target.tv_orderStatus = null;
    target.rl_expiryTime = null;
    target.tv_expiryTime = null;
    target.ll_orderReceiveInfo = null;
    target.rl_sendStatus = null;
    target.tv_sendStatus = null;
    target.tv_orderType = null;
    target.ll_deposit = null;
    target.tv_deposit = null;
    target.btn_orderSend = null;
  }
}

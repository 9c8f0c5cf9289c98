/*
 * Connects each view field of OrderSendActivity to its view in the layout and clears those fields
 * again on unbind. The one-argument constructor searches the activity's decor view, so the content
 * view must already be set. Each lookup throws if the id is absent or the view has another type.
 * unbind can succeed only once, because it drops its reference to the activity before clearing the
 * fields.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class OrderSendActivity_ViewBinding implements Unbinder {
  private OrderSendActivity target;

  public OrderSendActivity_ViewBinding(OrderSendActivity target) {
    // Delegates with the window's decor view as the root of the search.
    this(target, target.getWindow().getDecorView());
  }

  public OrderSendActivity_ViewBinding(OrderSendActivity target, View source) {
    this.target = target;

    // The string argument names the field in the error raised when a required view is missing, and
    // the class argument is the type the found view is cast to.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_orderId'", TextView.class);
    target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_pay_order, "field 'btn_commit'", Button.class);
    target.tv_orderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tv_orderStatus'", TextView.class);
    target.tv_sendStatus = Utils.findRequiredViewAsType(source, R.id.tv_send_status, "field 'tv_sendStatus'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", AppCompatSpinner.class);
    target.rl_spinner = Utils.findRequiredViewAsType(source, R.id.rl_spinner, "field 'rl_spinner'", RelativeLayout.class);
    target.et_express = Utils.findRequiredViewAsType(source, R.id.et_express, "field 'et_express'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", TextView.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    target.et_address = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    target.rl_sendStatus = Utils.findRequiredViewAsType(source, R.id.rl_send_status, "field 'rl_sendStatus'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    OrderSendActivity target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every bound field to null stops the activity from holding its views after unbinding.
    target.progressBar = null;
    target.toolbar = null;
    target.tv_topicTitle = null;
    target.tv_amount = null;
    target.tv_orderId = null;
    target.btn_commit = null;
    target.tv_orderStatus = null;
    target.tv_sendStatus = null;
    target.spinner = null;
    target.rl_spinner = null;
    target.et_express = null;
    target.et_phone = null;
    target.et_contact = null;
    target.et_address = null;
    target.rl_sendStatus = null;
  }
}

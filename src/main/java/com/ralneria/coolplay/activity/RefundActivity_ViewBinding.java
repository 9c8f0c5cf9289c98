/*
 * Binds the views of a refund screen into fields of a RefundActivity and releases them again. A
 * constructor looks up each view by resource id inside a root view and assigns it to the matching
 * field, cast to that field's type. unbind() then nulls the same fields and forgets the activity,
 * so a binding can be undone only once.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class RefundActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind() sets it to null, which is how a second unbind()
   * call is detected.
   */
  private RefundActivity target;

  public RefundActivity_ViewBinding(RefundActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's window can be found.
    // The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public RefundActivity_ViewBinding(RefundActivity target, View source) {
    this.target = target;

    // Every lookup here is required: ButterKnife's Utils throws when the id is not found or the
    // view has another type. The quoted field name appears in that error message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_orderId = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_orderId'", TextView.class);
    target.et_refund = Utils.findRequiredViewAsType(source, R.id.et_refund, "field 'et_refund'", EditText.class);
    target.et_reason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'et_reason'", TextView.class);
    // The commit button is looked up under the id btn_pay_order; there is no btn_commit id.
    target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_pay_order, "field 'btn_commit'", Button.class);
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    target.tv_orderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tv_orderStatus'", TextView.class);
    target.rv_reasons = Utils.findRequiredViewAsType(source, R.id.rv_reasons, "field 'rv_reasons'", RecyclerView.class);
    target.tv_sendStatus = Utils.findRequiredViewAsType(source, R.id.tv_send_status, "field 'tv_sendStatus'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", AppCompatSpinner.class);
    // placeHolder is bound as a plain View, so no cast is made.
    target.placeHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'placeHolder'");
    target.ll_spinner = Utils.findRequiredViewAsType(source, R.id.ll_spinner, "field 'll_spinner'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RefundActivity target = this.target;
    // A second unbind() call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.toolbar = null;
    target.tv_topicTitle = null;
    target.tv_amount = null;
    target.tv_orderId = null;
    target.et_refund = null;
    target.et_reason = null;
    target.btn_commit = null;
    target.btn_cancel = null;
    target.tv_orderStatus = null;
    target.rv_reasons = null;
    target.tv_sendStatus = null;
    target.spinner = null;
    target.placeHolder = null;
    target.ll_spinner = null;
  }
}

/*
 * Links each annotated view field of VerifyTopicActivity to its view in the layout, and clears
 * them all on unbind. The one-argument constructor searches the activity's window decor view,
 * while the two-argument one searches the given root. Each lookup uses ButterKnife's required-view
 * helpers, which fail when the id is missing or the view has the wrong class and name the field in
 * the message.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class VerifyTopicActivity_ViewBinding implements Unbinder {
  private VerifyTopicActivity target;

  public VerifyTopicActivity_ViewBinding(VerifyTopicActivity target) {
    // Uses the decor view, so the activity's content view must already be set, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  public VerifyTopicActivity_ViewBinding(VerifyTopicActivity target, View source) {
    this.target = target;

    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_topicStatus = Utils.findRequiredViewAsType(source, R.id.tv_topic_status, "field 'tv_topicStatus'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.et_reason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'et_reason'", EditText.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.btn_agree = Utils.findRequiredViewAsType(source, R.id.btn_agree, "field 'btn_agree'", Button.class);
    target.btn_refuse = Utils.findRequiredViewAsType(source, R.id.btn_refuse, "field 'btn_refuse'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ll_userInfo = Utils.findRequiredViewAsType(source, R.id.ll_user_info, "field 'll_userInfo'", LinearLayout.class);
    target.rl_userInfo = Utils.findRequiredViewAsType(source, R.id.rl_target_user_info, "field 'rl_userInfo'", RelativeLayout.class);
    target.ll_reason = Utils.findRequiredViewAsType(source, R.id.ll_reason, "field 'll_reason'", LinearLayout.class);
    // driver1 and driver2 are declared as plain View, so they are looked up without a type cast.
    target.driver1 = Utils.findRequiredView(source, R.id.driver1, "field 'driver1'");
    target.tv_customerService = Utils.findRequiredViewAsType(source, R.id.tv_customer_service, "field 'tv_customerService'", TextView.class);
    target.driver2 = Utils.findRequiredView(source, R.id.driver_2, "field 'driver2'");
    target.tv_topicType = Utils.findRequiredViewAsType(source, R.id.tv_topic_type, "field 'tv_topicType'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyTopicActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is set to null so the activity no longer holds its views after unbinding.
    target.tv_topicTitle = null;
    target.tv_topicStatus = null;
    target.iv_avatar = null;
    target.tv_username = null;
    target.et_reason = null;
    target.tv_reason = null;
    target.btn_agree = null;
    target.btn_refuse = null;
    target.progressBar = null;
    target.ll_userInfo = null;
    target.rl_userInfo = null;
    target.ll_reason = null;
    target.driver1 = null;
    target.tv_customerService = null;
    target.driver2 = null;
    target.tv_topicType = null;
  }
}

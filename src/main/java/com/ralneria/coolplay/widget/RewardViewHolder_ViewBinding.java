/*
 * Sets the seven view fields of a RewardViewHolder from its item view and clears them again on
 * unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which fails with the field name
 * in its message if the id is missing or is a different view type.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class RewardViewHolder_ViewBinding implements Unbinder {
  private RewardViewHolder target;

  /**
   * All seven lookups run here, so the holder's fields are set as soon as this object exists.
   */
  public RewardViewHolder_ViewBinding(RewardViewHolder target, View source) {
    this.target = target;

    target.tv_TaskSize = Utils.findRequiredViewAsType(source, R.id.tv_task_size, "field 'tv_TaskSize'", TextView.class);
    target.ll_receivedCount = Utils.findRequiredViewAsType(source, R.id.ll_received_count, "field 'll_receivedCount'", LinearLayout.class);
    target.tv_receiveTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_received_count, "field 'tv_receiveTaskSize'", TextView.class);
    target.tv_confirmTaskSize = Utils.findRequiredViewAsType(source, R.id.tv_confirm_task_size, "field 'tv_confirmTaskSize'", TextView.class);
    target.btn_receiveTask = Utils.findRequiredViewAsType(source, R.id.btn_receive_task, "field 'btn_receiveTask'", Button.class);
    target.ll_reward = Utils.findRequiredViewAsType(source, R.id.ll_reward, "field 'll_reward'", LinearLayout.class);
    target.tv_reward = Utils.findRequiredViewAsType(source, R.id.tv_reward, "field 'tv_reward'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardViewHolder target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the holder is dropped before its fields are nulled, so this object keeps no
    // link to it afterwards.
    this.target = null;

    target.tv_TaskSize = null;
    target.ll_receivedCount = null;
    target.tv_receiveTaskSize = null;
    target.tv_confirmTaskSize = null;
    target.btn_receiveTask = null;
    target.ll_reward = null;
    target.tv_reward = null;
  }
}

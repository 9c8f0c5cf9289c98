/*
 * Connects a ReceivedForwardRecordAdapter.ReceivedForwardViewHolder to the views of one inflated
 * forward-record row, and later lets them go. The constructor finds ten views by resource id and
 * stores them in the holder's fields. unbind() nulls those fields and the target, so a second call
 * is refused with an exception.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class ReceivedForwardRecordAdapter$ReceivedForwardViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Its null state marks the binding as cleared.
   */
  private ReceivedForwardRecordAdapter.ReceivedForwardViewHolder target;

  public ReceivedForwardRecordAdapter$ReceivedForwardViewHolder_ViewBinding(
      ReceivedForwardRecordAdapter.ReceivedForwardViewHolder target, View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing from the row or the view has a different type,
    // and the message names the field.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    // Some field names differ from their ids: tv_name reads tv_nick, and tv_forwardReason reads
    // tv_extra_message.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_name'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_forwardReason = Utils.findRequiredViewAsType(source, R.id.tv_extra_message, "field 'tv_forwardReason'", TextView.class);
    target.iv_topicIcon = Utils.findRequiredViewAsType(source, R.id.iv_topic_icon, "field 'iv_topicIcon'", ImageView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    // The two container views are fetched as plain Views with no type check. The adapter uses them
    // as tap targets.
    target.topicInfo = Utils.findRequiredView(source, R.id.ll_topic_info, "field 'topicInfo'");
    target.userInfo = Utils.findRequiredView(source, R.id.ll_user_info, "field 'userInfo'");
  }

  @Override
  public void unbind() {
    ReceivedForwardRecordAdapter.ReceivedForwardViewHolder target = this.target;
    // Calling unbind() a second time throws rather than nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_name = null;
    target.tv_amount = null;
    target.tv_date = null;
    target.tv_forwardReason = null;
    target.iv_topicIcon = null;
    target.tv_topicTitle = null;
    target.tv_address = null;
    target.topicInfo = null;
    target.userInfo = null;
  }
}

/*
 * Fills the six view fields of a TransferAuthorityHolder from its row view and clears them again
 * on unbind. The constructor looks up each field by id in the source view, and the quoted field
 * name goes into the exception raised when a required view is missing or has another type. unbind
 * may run only once per instance; a second call finds target already null and throws.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class TransferAuthorityNotifyAdapter$TransferAuthorityHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets this to null before clearing the fields, which is
   * how a repeated unbind is detected.
   */
  private TransferAuthorityNotifyAdapter.TransferAuthorityHolder target;

  public TransferAuthorityNotifyAdapter$TransferAuthorityHolder_ViewBinding(
      TransferAuthorityNotifyAdapter.TransferAuthorityHolder target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_topicTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tv_topicTitle'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_update_time = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tv_update_time'", TextView.class);
    target.btn_accept = Utils.findRequiredViewAsType(source, R.id.btn_accept, "field 'btn_accept'", Button.class);
    target.btn_refuse = Utils.findRequiredViewAsType(source, R.id.btn_refuse, "field 'btn_refuse'", Button.class);
  }

  @Override
  public void unbind() {
    TransferAuthorityNotifyAdapter.TransferAuthorityHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.tv_topicTitle = null;
    target.tv_content = null;
    target.tv_update_time = null;
    target.btn_accept = null;
    target.btn_refuse = null;
  }
}

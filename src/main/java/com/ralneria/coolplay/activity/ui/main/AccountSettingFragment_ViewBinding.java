/*
 * Connects AccountSettingFragment's six view fields to the views in its inflated layout, and
 * clears them again. The constructor looks up each id in the source view and assigns it to the
 * target. Utils.findRequiredViewAsType fails when a view is missing or has another type. unbind
 * nulls the same fields and the stored target.
 */
package com.ralneria.coolplay.activity.ui.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class AccountSettingFragment_ViewBinding implements Unbinder {
  private AccountSettingFragment target;

  public AccountSettingFragment_ViewBinding(AccountSettingFragment target, View source) {
    this.target = target;

    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_set_phone = Utils.findRequiredViewAsType(source, R.id.tv_set_phone, "field 'tv_set_phone'", TextView.class);
    target.tv_we_chat_auth = Utils.findRequiredViewAsType(source, R.id.tv_we_chat_auth, "field 'tv_we_chat_auth'", TextView.class);
    target.tv_ali_auth = Utils.findRequiredViewAsType(source, R.id.tv_ali_auth, "field 'tv_ali_auth'", TextView.class);
    target.tv_ali_account = Utils.findRequiredViewAsType(source, R.id.tv_ali_account, "field 'tv_ali_account'", TextView.class);
    target.tv_clearAccount = Utils.findRequiredViewAsType(source, R.id.tv_clear_account, "field 'tv_clearAccount'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountSettingFragment target = this.target;
    // A second unbind call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_phone = null;
    target.tv_set_phone = null;
    target.tv_we_chat_auth = null;
    target.tv_ali_auth = null;
    target.tv_ali_account = null;
    target.tv_clearAccount = null;
  }
}

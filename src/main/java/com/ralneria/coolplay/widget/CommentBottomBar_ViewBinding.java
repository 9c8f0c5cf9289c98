/*
 * Sets CommentBottomBar's annotated view fields from a source view and attaches its user-info
 * click, then undoes both in unbind. The one-argument constructor uses the bar itself as the
 * source. Every lookup is required, so a layout missing any of these ids fails as soon as the
 * binding is constructed. The user-info area gets a DebouncingOnClickListener that forwards to
 * onUserInfoClick.
 */
package com.ralneria.coolplay.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;

public class CommentBottomBar_ViewBinding implements Unbinder {
  private CommentBottomBar target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View viewUserInfo;

  public CommentBottomBar_ViewBinding(CommentBottomBar target) {
    this(target, target);
  }

  public CommentBottomBar_ViewBinding(final CommentBottomBar target, View source) {
    this.target = target;

    View view;
    target.bottomBarBackground = Utils.findRequiredViewAsType(source, R.id.bottom_bar_background, "field 'bottomBarBackground'", FrameLayout.class);
    target.rl_primary = Utils.findRequiredView(source, R.id.rl_primary, "field 'rl_primary'");
    target.rl_comment = Utils.findRequiredView(source, R.id.rl_comment, "field 'rl_comment'");
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.tv_authorName = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tv_authorName'", TextView.class);
    target.btn_comment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'btn_comment'", Button.class);
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
    target.btn_commit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btn_commit'", Button.class);
    target.btn_like = Utils.findRequiredViewAsType(source, R.id.btn_praise, "field 'btn_like'", ImageView.class);
    target.tv_commentSize = Utils.findRequiredViewAsType(source, R.id.tv_comment_size, "field 'tv_commentSize'", TextView.class);
    target.tv_likeSize = Utils.findRequiredViewAsType(source, R.id.tv_praise_size, "field 'tv_likeSize'", TextView.class);
    target.iv_auction = Utils.findRequiredViewAsType(source, R.id.iv_auction, "field 'iv_auction'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_user_info, "method 'onUserInfoClick'");
    viewUserInfo = view;
    // DebouncingOnClickListener drops a rapid repeat click, so a double tap does not open two
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUserInfoClick();
      }
    });
  }

  @Override
  public void unbind() {
    CommentBottomBar target = this.target;
    // A second unbind fails fast because target is cleared on the first; nulling the fields then
    // releases the bar's references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBarBackground = null;
    target.rl_primary = null;
    target.rl_comment = null;
    target.iv_icon = null;
    target.tv_authorName = null;
    target.btn_comment = null;
    target.et_content = null;
    target.btn_commit = null;
    target.btn_like = null;
    target.tv_commentSize = null;
    target.tv_likeSize = null;
    target.iv_auction = null;

    viewUserInfo.setOnClickListener(null);
    viewUserInfo = null;
  }
}

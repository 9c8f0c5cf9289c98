/*
 * Sets MyViewHolder's check box, thumbnail, play icon and check area from the item layout by id,
 * and sets them back to null on unbind. ButterKnife.bind in MyViewHolder finds this class by its
 * name.
 */
package com.ralneria.coolplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CheckView;

public class MyFileRecordAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MyFileRecordAdapter.MyViewHolder target;

  public MyFileRecordAdapter$MyViewHolder_ViewBinding(MyFileRecordAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes findRequiredViewAsType throw, naming the
    // field in the message.
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", CheckView.class);
    target.iv_myFile = Utils.findRequiredViewAsType(source, R.id.iv_my_file, "field 'iv_myFile'", ImageView.class);
    target.iv_playVideo = Utils.findRequiredViewAsType(source, R.id.iv_play_video, "field 'iv_playVideo'", ImageView.class);
    target.rl_check = Utils.findRequiredViewAsType(source, R.id.rl_check, "field 'rl_check'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFileRecordAdapter.MyViewHolder target = this.target;
    // Calling unbind twice fails here, because the first call already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkView = null;
    target.iv_myFile = null;
    target.iv_playVideo = null;
    target.rl_check = null;
  }
}

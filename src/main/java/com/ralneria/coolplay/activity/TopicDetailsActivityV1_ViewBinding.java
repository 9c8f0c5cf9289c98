/*
 * Connects eight views of TopicDetailsActivityV1's layout to its fields by resource id and clears
 * them in unbind(). The single-argument constructor looks under the window's decor view, so it
 * needs the content view set first. Every lookup is required and throws when the id is absent or
 * the view has another type.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.CommentBottomBar;
import com.ralneria.coolplay.widget.CommentView;
import com.ralneria.coolplay.widget.IJKVideoPlayer;
import com.ralneria.coolplay.widget.MultipleCouponView;
import com.ralneria.coolplay.widget.TitleBar;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

public class TopicDetailsActivityV1_ViewBinding implements Unbinder {
  private TopicDetailsActivityV1 target;

  @UiThread
  public TopicDetailsActivityV1_ViewBinding(TopicDetailsActivityV1 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicDetailsActivityV1_ViewBinding(TopicDetailsActivityV1 target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TitleBar.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", IJKVideoPlayer.class);
    target.rv_pictureList = Utils.findRequiredViewAsType(source, R.id.rv_picture_list, "field 'rv_pictureList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.commentBottomBar = Utils.findRequiredViewAsType(source, R.id.comment_bottom_bar, "field 'commentBottomBar'", CommentBottomBar.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", CommentView.class);
    // couponView is found under id iv_red_packet and must be a MultipleCouponView.
    target.couponView = Utils.findRequiredViewAsType(source, R.id.iv_red_packet, "field 'couponView'", MultipleCouponView.class);
    // The refresh layout must be a MaterialSmoothRefreshLayout from the smooth-refresh library
    // imported above.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", MaterialSmoothRefreshLayout.class);
  }

  @Override
  public void unbind() {
    TopicDetailsActivityV1 target = this.target;
    // Only the first unbind() clears fields. Target is nulled before they are, so a second call
    // stops at this check with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.videoPlayer = null;
    target.rv_pictureList = null;
    target.progressBar = null;
    target.commentBottomBar = null;
    target.commentView = null;
    target.couponView = null;
    target.refreshLayout = null;
  }
}

/*
 * Connects twenty-three views of TopicActivity3's layout to its fields by resource id, and nulls
 * every one of them in unbind(). The one-argument constructor searches the activity's decor view,
 * and the two-argument one searches any root view the caller passes. Each lookup is required, so a
 * layout missing any of these ids, or holding one with an incompatible type, makes construction
 * throw. unbind() may run only once per instance.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;

public class TopicActivity3_ViewBinding implements Unbinder {
  private TopicActivity3 target;

  @UiThread
  public TopicActivity3_ViewBinding(TopicActivity3 target) {
    // The decor view holds the content only after setContentView, so this must be constructed
    // after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicActivity3_ViewBinding(TopicActivity3 target, View source) {
    // The target is kept so that unbind() can later reach the same activity's fields.
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.iv_contentMore = Utils.findRequiredViewAsType(source, R.id.iv_content_more, "field 'iv_contentMore'", ImageView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
    target.tv_joinNumber = Utils.findRequiredViewAsType(source, R.id.tv_join_number, "field 'tv_joinNumber'", TextView.class);
    // rv_picture is bound as a ViewPager despite its name, so code reading it gets a pager, not a
    // list.
    target.rv_picture = Utils.findRequiredViewAsType(source, R.id.rv_picture, "field 'rv_picture'", ViewPager.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    // Only TextView is required for btn_join. Any TextView subclass under btn_join, such as a
    // Button, also passes the type check.
    target.btn_join = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btn_join'", TextView.class);
    // This lookup and those for statusBar, iv_share and cl_titleBar ask for no type. They accept
    // any view under the id and yield a plain View.
    target.ll_addCollection = Utils.findRequiredView(source, R.id.ll_add_collection, "field 'll_addCollection'");
    target.iv_favorite = Utils.findRequiredViewAsType(source, R.id.iv_favorite, "field 'iv_favorite'", ImageView.class);
    target.tv_cost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'tv_cost'", TextView.class);
    target.tv_pictureCount = Utils.findRequiredViewAsType(source, R.id.tv_picture_count, "field 'tv_pictureCount'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.iv_navi = Utils.findRequiredViewAsType(source, R.id.iv_navi, "field 'iv_navi'", ImageView.class);
    // The field fullScreenShowFilePageView is found under the id big_picture_page_view, whose name
    // does not match the field's.
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.iv_share = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share'");
    target.cl_titleBar = Utils.findRequiredView(source, R.id.cl_title_bar, "field 'cl_titleBar'");
  }

  @Override
  public void unbind() {
    TopicActivity3 target = this.target;
    // A repeat call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, each bound field of the activity reads null. Code that runs later and touches
    // these views must check for that.
    target.iv_avatar = null;
    target.tv_username = null;
    target.tv_created = null;
    target.tv_title = null;
    target.tv_content = null;
    target.iv_contentMore = null;
    target.tv_address = null;
    target.tv_startTime = null;
    target.tv_joinNumber = null;
    target.rv_picture = null;
    target.mapView = null;
    target.btn_join = null;
    target.ll_addCollection = null;
    target.iv_favorite = null;
    target.tv_cost = null;
    target.tv_pictureCount = null;
    target.tv_distance = null;
    target.iv_back = null;
    target.iv_navi = null;
    target.fullScreenShowFilePageView = null;
    target.statusBar = null;
    target.iv_share = null;
    target.cl_titleBar = null;
  }
}

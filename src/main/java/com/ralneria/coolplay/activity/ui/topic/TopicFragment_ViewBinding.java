/*
 * Wires the views of the topic detail screen into the fields of a TopicFragment and later releases
 * them. The constructor finds each view by resource id under the given root and assigns it to the
 * matching field, among them a map view, a picture pager and a full-screen picture viewer. unbind
 * nulls every field again so the fragment no longer holds views from a destroyed layout. Any field
 * added to one method has to be added to the other, or its view reference outlives unbinding.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;

/**
 * Keeps the fragment only until the first unbind; a null here marks the bindings as cleared.
 */
public class TopicFragment_ViewBinding implements Unbinder {
  private TopicFragment target;

  /**
   * Every lookup is required. A missing id, or a typed lookup that finds a view of a different
   * class, makes ButterKnife throw, with the quoted field text in the message. Lookups run in the
   * order written, so the first missing view stops the rest.
   */
  public TopicFragment_ViewBinding(TopicFragment target, View source) {
    this.target = target;

    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.iv_contentMore = Utils.findRequiredViewAsType(source, R.id.iv_content_more, "field 'iv_contentMore'", ImageView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_startTime'", TextView.class);
    target.tv_outForbidTime = Utils.findRequiredViewAsType(source, R.id.tv_out_forbid_time, "field 'tv_outForbidTime'", TextView.class);
    // ll_outTime, ll_addCollection, statusBar, iv_share and cl_titleBar come back as plain View,
    // so any view class is accepted for them.
    target.ll_outTime = Utils.findRequiredView(source, R.id.ll_out_time, "field 'll_outTime'");
    target.tv_joinNumber = Utils.findRequiredViewAsType(source, R.id.tv_join_number, "field 'tv_joinNumber'", TextView.class);
    target.rv_picture = Utils.findRequiredViewAsType(source, R.id.rv_picture, "field 'rv_picture'", ViewPager.class);
    // The map view is bound like any other view; this class does not forward lifecycle calls to
    // it.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", TextureMapView.class);
    target.btn_join = Utils.findRequiredViewAsType(source, R.id.btn_join, "field 'btn_join'", TextView.class);
    target.ll_addCollection = Utils.findRequiredView(source, R.id.ll_add_collection, "field 'll_addCollection'");
    target.iv_favorite = Utils.findRequiredViewAsType(source, R.id.iv_favorite, "field 'iv_favorite'", ImageView.class);
    target.tv_cost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'tv_cost'", TextView.class);
    target.tv_pictureCount = Utils.findRequiredViewAsType(source, R.id.tv_picture_count, "field 'tv_pictureCount'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.iv_navi = Utils.findRequiredViewAsType(source, R.id.iv_navi, "field 'iv_navi'", ImageView.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.iv_share = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share'");
    target.cl_titleBar = Utils.findRequiredView(source, R.id.cl_title_bar, "field 'cl_titleBar'");
    target.iv_menu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'iv_menu'", ImageView.class);
    // Typed only as ViewGroup, so any layout container with this id passes the class check.
    target.ll_refund = Utils.findRequiredViewAsType(source, R.id.ll_refund, "field 'll_refund'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    TopicFragment target = this.target;
    // Guards against calling unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first so any later call hits the check above.
    this.target = null;

    // Nulling all fields lets the view tree and the map view be collected while the fragment
    // instance stays alive. This list matches the constructor one for one.
    target.iv_avatar = null;
    target.tv_username = null;
    target.tv_created = null;
    target.tv_title = null;
    target.tv_content = null;
    target.iv_contentMore = null;
    target.tv_address = null;
    target.tv_location = null;
    target.tv_startTime = null;
    target.tv_outForbidTime = null;
    target.ll_outTime = null;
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
    target.iv_menu = null;
    target.ll_refund = null;
  }
}

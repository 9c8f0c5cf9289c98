/*
 * Wires a topic edit screen's views and click handlers into its activity, and later tears them
 * down. The constructor looks up each view by id in the given root and stores it in a field of the
 * activity. It then attaches listeners that forward taps on the location row, publish button, date
 * row and description row to the activity's own methods. Each view that gets a listener is also
 * kept in a field here, so unbind can detach exactly those listeners. unbind must run at most
 * once, after the constructor, and leaves every bound activity field null.
 */
package com.ralneria.coolplay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;

public class TopicEditActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private TopicEditActivity target;

  /**
   * The four click views are held only so unbind can remove their listeners, each of which
   * captures the activity.
   */
  private View locationClickView;

  private View publishClickView;

  private View dateChooseClickView;

  private View descClickView;

  /**
   * Binds against the window's decor view, the root of the whole window, so every id in the
   * activity's content layout can be found.
   */
  public TopicEditActivity_ViewBinding(TopicEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopicEditActivity_ViewBinding(final TopicEditActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the quoted field when the id is missing, and
    // the typed form also checks the view's class. A layout mismatch therefore shows up here
    // instead of at first use.
    target.tv_startDate = Utils.findRequiredViewAsType(source, R.id.tv_starting_date, "field 'tv_startDate'", TextView.class);
    target.tv_stopDate = Utils.findRequiredViewAsType(source, R.id.tv_stop_date, "field 'tv_stopDate'", TextView.class);
    target.picturesListView = Utils.findRequiredViewAsType(source, R.id.rv_add_picture, "field 'picturesListView'", PickPicturesListView.class);
    target.ll_acution = Utils.findRequiredView(source, R.id.ll_auction, "field 'll_acution'");
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_goods_description, "field 'et_content'", EditText.class);
    target.et_goodsTitle = Utils.findRequiredViewAsType(source, R.id.et_goods_title, "field 'et_goodsTitle'", EditText.class);
    target.et_normalPrice = Utils.findRequiredViewAsType(source, R.id.et_normal_price, "field 'et_normalPrice'", EditText.class);
    target.et_deposit = Utils.findRequiredViewAsType(source, R.id.et_deposit, "field 'et_deposit'", EditText.class);
    target.et_bidIncrement = Utils.findRequiredViewAsType(source, R.id.et_bid_increment, "field 'et_bidIncrement'", EditText.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.rl_NormalPrice = Utils.findRequiredView(source, R.id.rl_normal_price, "field 'rl_NormalPrice'");
    target.tv_priceTag = Utils.findRequiredViewAsType(source, R.id.tv_price_tag, "field 'tv_priceTag'", TextView.class);
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fullScreenShowFilePageView = Utils.findRequiredViewAsType(source, R.id.big_picture_page_view, "field 'fullScreenShowFilePageView'", FullScreenShowFilePageView.class);
    // The location row is both a field and clickable, so it is found once and then cast; the
    // description names both uses so an error points at either.
    view = Utils.findRequiredView(source, R.id.rl_location, "field 'rl_location' and method 'location'");
    target.rl_location = Utils.castView(view, R.id.rl_location, "field 'rl_location'", RelativeLayout.class);
    locationClickView = view;
    // The debouncing listener drops clicks that arrive before its posted re-enable has run, so a
    // quick double tap calls location once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btn_publish' and method 'publish'");
    target.btn_publish = Utils.castView(view, R.id.btn_publish, "field 'btn_publish'", Button.class);
    publishClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publish();
      }
    });
    // The date row and description row carry only a click handler and no activity field, so the
    // plain view is kept just for unbind.
    view = Utils.findRequiredView(source, R.id.ll_date_choose, "method 'dateChoose'");
    dateChooseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateChoose();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_description, "method 'desc'");
    descClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.desc();
      }
    });
  }

  @Override
  public void unbind() {
    TopicEditActivity target = this.target;
    // Reading and clearing target first makes a second call throw instead of touching a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_startDate = null;
    target.tv_stopDate = null;
    target.picturesListView = null;
    target.ll_acution = null;
    target.et_content = null;
    target.et_goodsTitle = null;
    target.et_normalPrice = null;
    target.et_deposit = null;
    target.et_bidIncrement = null;
    target.titleBar = null;
    target.rl_NormalPrice = null;
    target.tv_priceTag = null;
    target.sv_container = null;
    target.progressBar = null;
    target.fullScreenShowFilePageView = null;
    target.rl_location = null;
    target.tv_address = null;
    target.btn_publish = null;

    // Each anonymous listener holds the activity, so a view that outlives the binding would
    // otherwise still call back into it.
    locationClickView.setOnClickListener(null);
    locationClickView = null;
    publishClickView.setOnClickListener(null);
    publishClickView = null;
    dateChooseClickView.setOnClickListener(null);
    dateChooseClickView = null;
    descClickView.setOnClickListener(null);
    descClickView = null;
  }
}

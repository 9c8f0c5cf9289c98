/*
 * Opens a coupon detail screen whose content is a SingleCouponDetailFragment built from the
 * launching intent. The two static startActivity helpers set the extras the fragment can receive:
 * either a whole Coupon under EXTRA_INFO_COUPON, or a couponId string with an isSender flag. The
 * activity also paints the status bar with the rp_top_red_color resource.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.fragment.SingleCouponDetailFragment;
import com.ralneria.coolplay.widget.RPTitleBar;

public class SingleCouponDetailActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rp_activity_red_packet_detail);
    initViewsAndEvents();
  }

  protected void initViewsAndEvents() {
    RPTitleBar titleBar = findViewById(R.id.title_bar);
    titleBar.setSubTitleVisibility(View.GONE);
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    // Adding is skipped when the container already holds a fragment, as it does after recreation,
    // so the detail view is not duplicated.
    if (getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.detail_fragment_container, SingleCouponDetailFragment.newInstance(getIntent()))
          .commitAllowingStateLoss();
    }
  }

  public static void startActivity(Context context, Coupon couponInfo) {
    context.startActivity(new Intent(context, SingleCouponDetailActivity.class)
        .putExtra("EXTRA_INFO_COUPON", couponInfo));
  }

  public static void startActivity(Context context, String couponId, boolean isSender) {
    context.startActivity(new Intent(context, SingleCouponDetailActivity.class)
        .putExtra("couponId", couponId)
        .putExtra("isSender", isSender));
  }

  @Override
  protected void setStatusDark() {
    Window window = getWindow();
    // setStatusBarColor takes effect only while the window draws the system bar backgrounds, so
    // this flag is added first.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
  }
}

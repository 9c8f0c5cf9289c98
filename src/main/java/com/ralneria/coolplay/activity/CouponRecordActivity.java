/*
 * Shows coupon records, switching between a sent-list fragment and a received-list fragment in one
 * container and keeping the title bar text matched to whichever is visible. Setup runs from
 * onCreate through initViewsAndEvents. That method first reuses any fragments the fragment manager
 * restored, and picks one from the intent flag only when neither is visible. Later switches go
 * through a popup opened from the title bar's right image. Both show methods hide the other
 * fragment rather than removing it, and two public methods toggle the shared progress bar.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.CouponReceivedRecordFragment;
import com.ralneria.coolplay.fragment.CouponSendRecordFragment;
import com.ralneria.coolplay.widget.ChooseRecordPopupWindow;
import com.ralneria.coolplay.widget.RPTitleBar;

public class CouponRecordActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private RPTitleBar mTitleBar;
    /**
     * Built on the first tap of the right image and reused on every later tap.
     */
    private ChooseRecordPopupWindow mPopupWindow;
    /**
     * Screen Y of the title bar's bottom edge, measured only when the popup is first built.
     */
    private int offsetY;

    /**
     * Intent extra key; a value of 1 opens the received list and any other value opens the sent
     * list.
     */
    public static final String EXTRA_OPEN_FRAGMENT_FLAG = "open";
    private static int OPEN_RECEIVE_FRAGMENT_FLAG = 1;
    /**
     * Read from the intent in initViewsAndEvents, defaulting to 1 when the extra is absent.
     */
    int openFragmentFlag;

    private CouponSendRecordFragment couponSendRecordFragment;
    private CouponReceivedRecordFragment couponReceivedRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_record);
        initViewsAndEvents();
    }

    @Override
    protected void setStatusDark() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }

    protected void initViewsAndEvents() {
        openFragmentFlag = getIntent().getIntExtra(EXTRA_OPEN_FRAGMENT_FLAG, OPEN_RECEIVE_FRAGMENT_FLAG);
        // 7dp in pixels, used as the popup's margin from the right edge and below the title bar;
        // for example, at density 3.0 it is 21px.
        final int dp7 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                7, this.getResources().getDisplayMetrics());
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        initTitleBar(dp7);
        // After recreation the fragment manager already holds the lists; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CouponSendRecordFragment) {
                couponSendRecordFragment = (CouponSendRecordFragment) fragment;
            } else if (fragment instanceof CouponReceivedRecordFragment) {
                couponReceivedRecordFragment = (CouponReceivedRecordFragment) fragment;
            }
        }
        // A restored visible fragment wins over the intent flag, so recreation keeps the list the
        // user last chose; the title is not restored and must be set again.
        if (couponSendRecordFragment != null && !couponSendRecordFragment.isHidden()) {
            mTitleBar.setTitle("发出的红包");
        } else if (couponReceivedRecordFragment != null && !couponReceivedRecordFragment.isHidden()) {
            mTitleBar.setTitle("收到的红包");
        } else if (openFragmentFlag == OPEN_RECEIVE_FRAGMENT_FLAG) {
            showReceiveFragment();
        } else {
            showSendFragment();
        }
    }

    private void initTitleBar(final int margin) {
        mTitleBar = (RPTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setSubTitleVisibility(View.GONE);
        mTitleBar.setRightImageResource(R.drawable.tx_right_menu_yellow);
        mTitleBar.setRightImageLayoutVisibility(View.VISIBLE);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponRecordActivity.this.finish();
            }
        });
        mTitleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow == null) {
                    mPopupWindow = new ChooseRecordPopupWindow(CouponRecordActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.tv_choose_send) {
                                showSendFragment();
                            }
                            if (v.getId() == R.id.tv_choose_received) {
                                showReceiveFragment();
                            }
                            // Dismisses after any tap the popup reports, even one matching neither
                            // id.
                            mPopupWindow.dismiss();
                        }
                    });
                    //计算标题栏底部在屏幕上的位置
                    int[] location = new int[2];
                    mTitleBar.getLocationOnScreen(location);
                    // Example: title bar top at 63px and height 144px gives offsetY 207, so with a
                    // 21px margin the popup sits 228px from the top and 21px in from the end edge.
                    offsetY = location[1] + mTitleBar.getHeight();
                }
                mPopupWindow.showAtLocation(mTitleBar, Gravity.TOP | Gravity.END, margin,
                        offsetY + margin);
            }
        });
    }

    /**
     * Returns early if the sent list is already visible; otherwise it sets the title, hides the
     * received list if shown, adds the sent list once and shows it in one transaction.
     */
    private void showSendFragment() {
        if (couponSendRecordFragment == null) {
            couponSendRecordFragment = CouponSendRecordFragment.newInstance();
        } else if (!couponSendRecordFragment.isHidden()) {
            return;
        }

        mTitleBar.setTitle("发出的红包");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding instead of removing keeps the other fragment's state for switching back.
        if (couponReceivedRecordFragment != null && !couponReceivedRecordFragment.isHidden()) {
            transaction.hide(couponReceivedRecordFragment);
        }
        // Adding an already-added fragment throws, so add happens only on the first show.
        if (!couponSendRecordFragment.isAdded()) {
            transaction.add(R.id.record_fragment_container, couponSendRecordFragment);
        }
        transaction.show(couponSendRecordFragment).commit();
    }

    private void showReceiveFragment() {
        if (couponReceivedRecordFragment == null) {
            couponReceivedRecordFragment = CouponReceivedRecordFragment.newInstance();
        } else if (!couponReceivedRecordFragment.isHidden()) {
            return;
        }

        mTitleBar.setTitle("收到的红包");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (couponSendRecordFragment != null && !couponSendRecordFragment.isHidden()) {
            transaction.hide(couponSendRecordFragment);
        }
        if (!couponReceivedRecordFragment.isAdded()) {
            transaction.add(R.id.record_fragment_container, couponReceivedRecordFragment);
        }
        transaction.show(couponReceivedRecordFragment).commit();
    }

    /**
     * Only flips between VISIBLE and GONE; neither method changes an INVISIBLE bar.
     */
    public void hideProgressBar() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

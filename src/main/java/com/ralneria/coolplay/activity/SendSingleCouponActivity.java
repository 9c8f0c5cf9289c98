/*
 * Sends a coupon to one target user and returns the coupon that was created. It reads targetUser
 * and redPacketType from the launching intent, and hosts a SendSinglePacketFragment only when the
 * type is 1; for any other value the container stays empty. When the fragment reports
 * onPayFundCouponSuccess, the coupon goes back under "coupon" with RESULT_OK and the activity
 * finishes. The status bar is painted with the red top colour instead of the base activity's dark
 * style.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.SendSinglePacketFragment;
import com.ralneria.coolplay.widget.RPTitleBar;

public class SendSingleCouponActivity extends BaseActivity {
    /**
     * Assigned in initViewsAndEvents after the fragment setup; it drives the back button and
     * subtitle.
     */
    private RPTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_single_coupon);

        initViewsAndEvents();
    }

    @Override
    protected void setStatusDark() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }

    protected void initViewsAndEvents() {
        User targetUser = getIntent().getParcelableExtra("targetUser");
        // A missing extra defaults to 0, so no fragment is created.
        int redPacketType = getIntent().getIntExtra("redPacketType", 0);

        if (redPacketType == 1) {
            SendSinglePacketFragment fragment = (SendSinglePacketFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.money_fragment_container);
            // A fragment restored into the container is reused, and the listener below is set in
            // both the new and the restored case.
            if (fragment == null) {
                fragment = SendSinglePacketFragment.newInstance(targetUser);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.money_fragment_container, fragment)
                        .commit();
            }
            // For a new fragment, commit() is asynchronous, so setting the listener right after it
            // still happens before the fragment attaches.
            fragment.setInteractionListener(getInteractionListener());
        }

        mTitleBar = (RPTitleBar) findViewById(R.id.title_bar);

        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
        setSubTitle(mTitleBar);
        mTitleBar.setRightImageLayoutVisibility(View.GONE);
    }

    private SendSinglePacketFragment.OnFragmentInteractionListener getInteractionListener() {
        return new SendSinglePacketFragment.OnFragmentInteractionListener() {
            // Toast requests from the fragment are ignored here.
            @Override
            public void showToast(String str) {
            }

            @Override
            public void onPayFundCouponSuccess(Coupon coupon) {
                setResult(RESULT_OK, new Intent().putExtra("coupon", coupon));
                finish();
            }
        };
    }

    /**
     * Does nothing when the title bar is null. Otherwise the later VISIBLE call wins, so the
     * subtitle ends up shown.
     */
    private void setSubTitle(RPTitleBar titleBar) {
        if (titleBar == null)
            return;
        titleBar.setSubTitleVisibility(View.GONE);
        titleBar.setSubTitleVisibility(View.VISIBLE);
    }
}

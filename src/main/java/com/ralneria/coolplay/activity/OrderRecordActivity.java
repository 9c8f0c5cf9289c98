/*
 * Shows either the buy record list or the sell record list in one container, and switches between
 * them from the title bar's right button. Each fragment is created lazily and added once, after
 * which it is only hidden or shown, so its state survives switching. After recreation the existing
 * fragments are recovered from the fragment manager before anything is shown. The title always
 * follows the visible list.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.BuyOrderRecordFragment;
import com.ralneria.coolplay.fragment.SellOrderRecordFragment;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * @Deacription 买入&卖出记录 Activity
 */
public class OrderRecordActivity extends BaseActivity {

    private BuyOrderRecordFragment buyOrderRecordFragment;
    private SellOrderRecordFragment sellOrderRecordFragment;
    private MyTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setRightTitle("切换");
        // The fragment manager restores fragments that were already added, so the fields are
        // rebound to those instances rather than adding second copies.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BuyOrderRecordFragment) {
                    buyOrderRecordFragment = (BuyOrderRecordFragment) fragment;
                } else if (fragment instanceof SellOrderRecordFragment) {
                    sellOrderRecordFragment = (SellOrderRecordFragment) fragment;
                }
            }
        }
        // On a fresh start the sell field is null, so the buy list is shown. After recreation the
        // sell list stays if it was the visible one.
        if (sellOrderRecordFragment != null && !sellOrderRecordFragment.isHidden()) {
            titleBar.setTitle("卖出记录");
        } else {
            titleBar.setTitle("买入记录");
            showBuyOrderFragment();
        }


        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible buy list switches to sell; every other state switches to buy.
                if (buyOrderRecordFragment != null && !buyOrderRecordFragment.isHidden()) {
                    showSellOrderFragment();
                } else {
                    showBuyOrderFragment();
                }
            }
        });
    }

    private void showBuyOrderFragment() {
        // Returns early when the buy list is already visible, so no redundant transaction is
        // committed.
        if (buyOrderRecordFragment == null) {
            buyOrderRecordFragment = BuyOrderRecordFragment.newInstance();
        } else if (!buyOrderRecordFragment.isHidden()) {
            return;
        }

        titleBar.setTitle("买入记录");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (sellOrderRecordFragment != null && !sellOrderRecordFragment.isHidden()) {
            transaction.hide(sellOrderRecordFragment);
        }
        // Added only the first time; later switches just hide and show it.
        if (!buyOrderRecordFragment.isAdded()) {
            transaction.add(R.id.record_fragment_container, buyOrderRecordFragment);
        }
        transaction.show(buyOrderRecordFragment).commit();
    }

    private void showSellOrderFragment() {
        if (sellOrderRecordFragment == null) {
            sellOrderRecordFragment = SellOrderRecordFragment.newInstance();
        } else if (!sellOrderRecordFragment.isHidden()) {
            return;
        }

        titleBar.setTitle("卖出记录");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (buyOrderRecordFragment != null && !buyOrderRecordFragment.isHidden()) {
            transaction.hide(buyOrderRecordFragment);
        }
        if (!sellOrderRecordFragment.isAdded()) {
            transaction.add(R.id.record_fragment_container, sellOrderRecordFragment);
        }
        transaction.show(sellOrderRecordFragment).commit();
    }
}

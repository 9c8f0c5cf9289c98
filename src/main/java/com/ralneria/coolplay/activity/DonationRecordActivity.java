/*
 * Shows a donation record screen whose title bar button toggles one container between two
 * fragments: donations sent and donations received. The sent list is added in onCreate with the
 * logged-in user's id and a listener that drives the shared progress bar. The received list is
 * created lazily on the first toggle. Hide/show transactions keep both fragments alive, so
 * switching back does not rebuild either one.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.DonationRecordFragment;
import com.ralneria.coolplay.fragment.ReceivedDonationRecordFragment;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.easeui.widget.MyTitleBar;

public class DonationRecordActivity extends BaseActivity {

    /**
     * Received-donations fragment; stays null until the first toggle and is reused after that.
     */
    private ReceivedDonationRecordFragment fragment;

    /**
     * True while the sent list is showing, meaning the next right-button tap switches to the
     * received list.
     */
    private boolean showReceivedDonation = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_record);

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightLayoutVisibility(View.VISIBLE);

        // The login user info is dereferenced without a null check, so this screen assumes a user
        // is logged in.
        DonationRecordFragment donationRecordFragment = DonationRecordFragment.newInstance(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        donationRecordFragment.setListener(new DonationRecordFragment.InteractionListener() {
            @Override
            public void showProgressBar(boolean isShow) {
                // Visibility is only changed when it differs from the requested state, so repeated
                // calls with the same flag do nothing.
                if (isShow && !progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (!isShow && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, donationRecordFragment)
                .show(donationRecordFragment)
                .commit();

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so that one intended toggle cannot queue two
                // transactions.
                if(ClickUtil.isFastClick()){
                    return;
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (showReceivedDonation) {
                    titleBar.setTitle("收到捐赠");


                    if (fragment == null) {
                        fragment = ReceivedDonationRecordFragment.newInstance();
                    }

                    transaction.hide(donationRecordFragment);
                    // A fragment manager rejects adding the same fragment twice, so the fragment
                    // is added only on its first display and merely shown afterwards.
                    if (!fragment.isAdded()) {
                        transaction.add(R.id.fl_container, fragment);
                    }
                    transaction.show(fragment).commit();

                    showReceivedDonation = false;
                } else {
                    titleBar.setTitle("发出捐赠");

                    // This fragment is normally still added from onCreate, so it is re-added only
                    // if it has been removed.
                    if (!donationRecordFragment.isAdded()) {
                        transaction.add(R.id.fl_container, donationRecordFragment);
                    }

                    // fragment can be null here only if the received list was never shown, so
                    // there is nothing to hide.
                    if (fragment != null) {
                        transaction.hide(fragment);
                    }

                    transaction.show(donationRecordFragment).commit();
                    showReceivedDonation = true;
                }

            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left button simply closes the screen.
                finish();
            }
        });
    }
}

/*
 * Hosts a single AdvertisementRecordFragment in record_fragment_container, adding it only when
 * none is already there. After a configuration change the restored fragment is reused rather than
 * stacked under a new one.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.AdvertisementRecordFragment;

public class AdvertisementRecordActivity extends BaseActivity {
    /**
     * Points at whichever fragment is showing, either the restored one or the one just added.
     */
    private AdvertisementRecordFragment recordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_record);

        showBuyOrderFragment();
    }

    /**
     * Runs on every onCreate. A fragment restored into record_fragment_container is kept;
     * otherwise a new one is added there.
     */
    private void showBuyOrderFragment() {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The instanceof check also fails when the container is empty, since null is not an
        // instance, and that case falls through to adding a new fragment.
        if (supportFragmentManager.findFragmentById(R.id.record_fragment_container) instanceof AdvertisementRecordFragment) {
            recordFragment = (AdvertisementRecordFragment) supportFragmentManager.findFragmentById(R.id.record_fragment_container);
            return;
        }
        recordFragment = AdvertisementRecordFragment.newInstance();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.record_fragment_container, recordFragment);
        // commit() is asynchronous, so the fragment is attached on a later pass of the main
        // thread, not before onCreate returns.
        transaction.show(recordFragment).commit();
    }
}

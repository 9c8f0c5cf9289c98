package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.AdvertisementRecordFragment;

public class AdvertisementRecordActivity extends BaseActivity {
    private AdvertisementRecordFragment recordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_record);

        showBuyOrderFragment();
    }

    /**
     * Runs on every onCreate. The fragment is added to record_fragment_container rather than
     * replacing whatever is already there.
     */
    private void showBuyOrderFragment() {
        recordFragment = AdvertisementRecordFragment.newInstance();
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.record_fragment_container, recordFragment);
        // show is applied to the fragment added in this same transaction.
        transaction.show(recordFragment).commit();
    }
}

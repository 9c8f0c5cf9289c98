/*
 * Hosts WithdrawRecordActivity1Fragment inside the container view of its layout.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.main.WithdrawRecordActivity1Fragment;

public class WithdrawRecordActivity1 extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_record_activity1_activity);
        // Only a fresh start adds the fragment, because on recreation the fragment manager
        // restores the existing one and adding again would stack a duplicate. commitNow applies
        // the replace before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WithdrawRecordActivity1Fragment.newInstance())
                    .commitNow();
        }
    }

}

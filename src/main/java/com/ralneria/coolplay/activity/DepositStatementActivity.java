/*
 * Hosts a DepositStatementFragment as the only content of a simple screen, adding it on first
 * creation.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.DepositStatementFragment;

public class DepositStatementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement_activity);
        // On recreation the fragment manager restores the fragment itself; commitNow attaches it
        // before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DepositStatementFragment.newInstance())
                    .commitNow();
        }
    }
}

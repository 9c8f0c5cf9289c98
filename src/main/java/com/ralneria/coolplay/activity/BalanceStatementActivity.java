/*
 * Shows a BalanceStatementFragment in the container, adding it only on a fresh start so that a
 * restored fragment is not replaced.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.BalanceStatementFragment;

public class BalanceStatementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement_activity);
        // After a recreation the fragment manager restores the fragment, so adding it again would
        // replace that instance and lose its state.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BalanceStatementFragment.newInstance())
                    .commitNow();
        }
    }
}

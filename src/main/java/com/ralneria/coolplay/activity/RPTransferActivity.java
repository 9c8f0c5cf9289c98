package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.TransferFragment;
import com.ralneria.coolplay.widget.RPTitleBar;

/**
 * 转账页面。
 */

public class RPTransferActivity extends BaseActivity {
    private RPTitleBar mTitleBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_transfer);
        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        //接收从上个页面传来的用户属性
        User targetUser = getIntent().getParcelableExtra("targetUser");

        // The user passed in under "targetUser" is handed to the fragment as is; a missing extra
        // arrives as null.
        // A fragment restored after the activity is recreated is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.transfer_fragment_container) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.transfer_fragment_container, TransferFragment.newInstance(targetUser)).commit();
        mTitleBar = (RPTitleBar) findViewById(R.id.transfer_title_bar);
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideSoftKeyboard();
                RPTransferActivity.this.finish();
            }
        });
        mTitleBar.setRightImageLayoutVisibility(View.GONE);
    }

}

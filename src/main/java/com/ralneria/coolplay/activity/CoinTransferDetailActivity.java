/*
 * Shows one coin transfer passed in the launching intent: its formatted amount, send time and a
 * status line. The status line differs depending on whether the logged-in user's id matches the
 * transfer's tId. A link on the page opens TransferRecordActivity.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

public class CoinTransferDetailActivity extends BaseActivity {
    private CoinTransfer coinTransfer;
    private ImageView iv_transferIcon;
    private TextView tv_transfergreet;
    private TextView tv_transferAdd;
    private TextView tv_saveInAliPay;
    private TextView tv_transferAmount;
    private TextView tv_transferSendTime;

    /**
     * The extra key must match the one read in initViewsAndEvents; the transfer travels as a
     * Parcelable.
     */
    public static void startActivity(Context context, CoinTransfer coinTransfer) {
        context.startActivity(new Intent(context, CoinTransferDetailActivity.class).putExtra("EXTRA_TRANSFER_INFO", coinTransfer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_transfer_detail);
        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        // The transfer is read from the intent and then used directly by showCoinTransfer, so
        // callers are expected to launch through startActivity with a transfer.
        coinTransfer = getIntent().getParcelableExtra("EXTRA_TRANSFER_INFO");
        iv_transferIcon = (ImageView) findViewById(R.id.iv_transfer_status_icon);
        tv_transfergreet = (TextView) findViewById(R.id.tv_transfer_greet);
        tv_transferAdd = (TextView) findViewById(R.id.tv_transfer_add);
        tv_saveInAliPay = (TextView) findViewById(R.id.tv_save_in_alipay);
        tv_transferAmount = (TextView) findViewById(R.id.tv_transfer_amount);
        tv_transferSendTime = (TextView) findViewById(R.id.tv_transfer_send_time);
        findViewById(R.id.tv_transfer_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoinTransferDetailActivity.this, TransferRecordActivity.class));
            }
        });

        // Runs after every view field has been found, because showCoinTransfer writes into them.
        showCoinTransfer();
    }

    private void showCoinTransfer() {
        tv_transferAmount.setText(Utils.moneyFormat(coinTransfer.getAmount()));
        tv_transferSendTime.setText(DateUtils.getTimestampString(coinTransfer.getCreated()));
        String currentUserId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        // A matching tId shows the saved-in-wallet text; otherwise tv_transferAdd gets the reduce
        // text and the status says the other party has received the transfer.
        if (TextUtils.equals(coinTransfer.gettId(), currentUserId)) {
            tv_saveInAliPay.setText(getString(R.string.money_save_in_wallet));
        } else {
            tv_transferAdd.setText(R.string.transfer_money_reduce);
            tv_saveInAliPay.setText("对方已经收到该笔转账");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

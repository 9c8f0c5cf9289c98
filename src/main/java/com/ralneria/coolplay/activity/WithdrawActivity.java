/*
 * Shows one withdrawal that is passed in through the launching intent. startActivity packs a
 * Withdraw as a parcelable extra, and onCreate binds the views and reads it back. setViewAndEvent
 * then fills the amount, account and id, and picks a status text from the review status and, once
 * reviewed, from the withdraw status.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.domain.Withdraw;
import com.ralneria.coolplay.utils.Utils;

public class WithdrawActivity extends BaseActivity {

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_account)
    TextView tv_account;
    @BindView(R.id.tv_transfer_status)
    TextView tv_transfer_status;
    @BindView(R.id.tv_order_id)
    TextView tv_orderId;
    @BindView(R.id.tv_pay_time)
    TextView tv_pay_time;
    @BindView(R.id.tv_result)
    TextView tv_result;
    private Withdraw withdraw;

    /**
     * The extra key must match the one read in onCreate, because the Withdraw travels only through
     * this intent.
     */
    public static void startActivity(Context context, Withdraw transfer) {
        context.startActivity(new Intent(context, WithdrawActivity.class)
                .putExtra("EXTRA_INFO_TRANSFER", transfer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);
        // Must run after bind and before setViewAndEvent, which dereferences withdraw without a
        // null check.
        withdraw = getIntent().getParcelableExtra("EXTRA_INFO_TRANSFER");
        setViewAndEvent();
    }

    private void setViewAndEvent() {
        // The stored amount is divided by 100 in double arithmetic before formatting, so a stored
        // 1250 becomes 12.5 and fractions are not truncated.
        tv_amount.setText(Utils.moneyFormat(Double.valueOf(withdraw.getAmount().doubleValue()/100d)));
        // Prefers the Alipay account and falls back to getWeAccount only when the Alipay value is
        // null, so an empty Alipay string is still shown.
        tv_account.setText(withdraw.getAlipayAccount()==null?withdraw.getWeAccount():withdraw.getAlipayAccount());
        tv_orderId.setText(withdraw.getId());
        // Review status 1 shows a processing text and 2 shows failure with its reason. For 3 the
        // withdraw status decides the outcome. Any other value leaves the status text as the
        // layout set it.
        switch (withdraw.getReviewStatus()){
            case 1:
                tv_transfer_status.setText("处理中");
                break;
            case 2:
                tv_transfer_status.setText("提现失败");
                // The result and pay-time rows become visible only in the branches that fill them.
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("失败原因："+withdraw.getResult());
                break;
            case 3:
                // After review, only withdraw status 1 counts as success and shows the update time
                // as the arrival time. Every other value is shown as a failure with the stored
                // reason.
                if(withdraw.getWithdrawStatus()==1){
                    tv_transfer_status.setText("提现成功");
                    tv_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText("到账时间："+withdraw.getUpdatedAt());
                }else {
                    tv_transfer_status.setText("提现失败");
                    tv_result.setVisibility(View.VISIBLE);
                    tv_result.setText("失败原因："+withdraw.getResult());
                }
                break;
        }
    }

    private void contact(User customerService) {
        startActivity(new Intent(WithdrawActivity.this, ChatActivity.class).putExtra("chatTargetInfo", customerService));
    }
}

/*
 * Loads one withdrawal transfer from the server by id, shows it, and lets the user open a chat
 * with customer service. onCreate binds the views, starts syncData with the id from the intent,
 * and wires the customer-service text to contactCustomerService. syncData fetches the transfer
 * asynchronously, stores it in the transfer field, returns it to the caller as the activity result
 * and then fills the views through setViewAndEvent. contactCustomerService fetches the service
 * user, saves it in the local database and opens ChatActivity with it. Both requests share the
 * progress bar, while isSync guards only the transfer fetch.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Transfer;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawDetailActivity extends BaseActivity {
    private static final String TAG = "WithdrawDetailActivity";
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_account)
    TextView tv_account;
    @BindView(R.id.tv_apply_time)
    TextView tv_applyTime;
    @BindView(R.id.tv_transfer_status)
    TextView tv_transfer_status;
    @BindView(R.id.tv_id)
    TextView tv_Id;
    @BindView(R.id.tv_order_id)
    TextView tv_orderId;
    @BindView(R.id.ll_pay_complete)
    RelativeLayout ll_payComplete ;
    @BindView(R.id.tv_pay_time)
    TextView tv_pay_time;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    private Transfer transfer;
    /**
     * True while a transfer request is outstanding. It is set before the call and cleared in both
     * callbacks, so a later syncData can run again.
     */
    private boolean isSync;

    public static void startActivity(Context context, String transferId) {
        context.startActivity(new Intent(context, WithdrawDetailActivity.class).putExtra("transferId", transferId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        ButterKnife.bind(this);
        // syncData touches the bound progress bar at once, so it must come after ButterKnife.bind.
        syncData(getIntent().getStringExtra("transferId"));
        tv_customerService.setOnClickListener(v -> contactCustomerService());

    }

    /**
     * Called only after a transfer has been parsed, so transfer is non-null here.
     */
    private void setViewAndEvent() {
        tv_amount.setText(Utils.moneyFormat(transfer.getAmount()));
        tv_account.setText(transfer.getAliAccount());
        tv_Id.setText(transfer.getId());
        tv_applyTime.setText(DateUtils.dateToString(transfer.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

        // Status 1 hides the payment block. Status 2 shows it with the pay date but leaves the
        // order id unset, and 3 shows both the order id and the pay date. Other values change
        // nothing beyond the common fields above.
        switch (transfer.getStatus()){
            case 1:
                tv_transfer_status.setText("申请提现");
                ll_payComplete.setVisibility(View.GONE);
                break;
            case 2:
                tv_transfer_status.setText("异常提现订单,请联系客服");
                ll_payComplete.setVisibility(View.VISIBLE);
                tv_pay_time.setText(DateUtils.dateToString(transfer.getPayDate(), "yyyy-MM-dd HH:mm:ss"));

                break;
            case 3:
                tv_transfer_status.setText("提现成功");
                ll_payComplete.setVisibility(View.VISIBLE);
                tv_orderId.setText(transfer.getOrderId());
                tv_pay_time.setText(DateUtils.dateToString(transfer.getPayDate(), "yyyy-MM-dd HH:mm:ss"));
                break;
        }

    }

    private void syncData(String transferId) {
        // Drops repeat calls while a request is in flight.
        if (isSync) return;
        isSync = true;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AliService.class).getTransferInfo(transferId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        isSync = false;
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        // An HTTP error or an empty body is only logged, so the fields stay empty
                        // and no result is set.
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        Log.d(TAG, "onResponse: 同步信息完成");
                        // The payload is cast to a fastjson JSONObject. A null payload ends here
                        // without a result or any view update.
                        JSONObject data = (JSONObject) result.getData();
                        if (data==null)return;
                        transfer = data.toJavaObject(Transfer.class);
                        // Sets RESULT_OK with the fetched transfer under EXTRA_INFO_TRANSFER, so a
                        // caller that started this screen for a result receives it. This happens
                        // before the views are filled.
                        setResult(RESULT_OK,new Intent().putExtra("EXTRA_INFO_TRANSFER", transfer));
                        setViewAndEvent();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        isSync = false;
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


    void contactCustomerService() {
        // There is no in-flight guard here, so each tap sends its own request and may open its own
        // chat screen.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            // Transport problems show the system-busy toast, anchored to the
                            // tapped view.
                            showToast(tv_customerService,getString(R.string.system_busy));
                            return;
                        }
                        // A server-side error flag is only logged, with no toast, unlike the
                        // transport failures around it.
                        if (result.isError()) {
                            Log.d(TAG, "onResponse: " + result.getErrMsg());
                            return;
                        }
                        JSONObject data = (JSONObject) result.getData();
                        if (data == null) return;
                        User user = data.toJavaObject(User.class);
                        // The type is set to -1 before the row is written, so the stored copy
                        // carries this value in place of the server's.
                        user.setType(-1);
                        // insertOrReplace overwrites an existing row with the same key, so
                        // repeated taps keep a single record for this user.
                        DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);

                        // The chat opens only after the user has been saved.
                        ChatActivity.startActivity(WithdrawDetailActivity.this,user);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(tv_customerService,getString(R.string.system_busy));
                    }
                });
    }
}

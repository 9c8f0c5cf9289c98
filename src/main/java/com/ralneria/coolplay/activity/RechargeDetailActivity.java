/*
 * Shows one recharge order, fetched by the id passed in the launching Intent, and lets the user
 * open a customer-service chat from the same screen. onCreate binds the views, reads the id and
 * calls loadData. loadData requests the order through AliService and passes the parsed Recharge to
 * setupViews, which fills the labels. Tapping the customer-service label calls
 * contactCustomerService, which fetches a service user, stores it in the local database and opens
 * ChatActivity. Both requests show the shared progress bar while they run and hide it in each
 * callback.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Recharge;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AliService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述: 充值详情
 */

public class RechargeDetailActivity extends BaseActivity {

    private static final String TAG = "RechargeDetailActivity";
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_amount_tips)
    TextView tv_amountTips;
    @BindView(R.id.tv_recharge_channel)
    TextView tv_rechargeChannel;
    @BindView(R.id.tv_channel_order_id)
    TextView tv_channelOrderId;
    @BindView(R.id.tv_recharge_id)
    TextView tv_rechargeId;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Read once in onCreate from the "rechargeId" extra and sent to getRecharge unchanged;
     * getStringExtra gives null if the extra was never put.
     */
    private String rechargeId;

    /**
     * Puts the id under the same "rechargeId" key that onCreate reads back, so the two keys must
     * stay identical.
     */
    public static void startActivity(Context context, String rechargeId) {
        context.startActivity(new Intent(context, RechargeDetailActivity.class)
                .putExtra("rechargeId", rechargeId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        // Must run after setContentView so the layout's views exist; the @BindView fields stay
        // null until this call, and loadData and the listener below both use them.
        ButterKnife.bind(this);
        rechargeId = getIntent().getStringExtra("rechargeId");
        loadData();
        tv_customerService.setOnClickListener(view -> contactCustomerService());
    }

    private void loadData() {
        // Without a network it only toasts and returns before showing the progress bar, so nothing
        // is fetched and the labels keep their layout defaults.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AliService.class)
                .getRecharge(rechargeId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Hidden first so the bar clears on every response path, including error
                        // ones.
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        // Needs both an HTTP success code and a non-null body; a body flagged by
                        // isError is only logged, so the screen stays unfilled.
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                            } else {
                                Object data = result.getData();
                                if (data != null) {
                                    // The data is cast to a fastjson JSONObject, so the response
                                    // converter must deliver that type, or the cast throws
                                    // ClassCastException.
                                    Recharge recharge = ((JSONObject) data).toJavaObject(Recharge.class);
                                    setupViews(recharge);
                                }
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // A transport failure only prints the stack trace; the user sees the bar
                        // disappear and no message.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Formats the amount with Utils.moneyFormat and maps the status code to a label. It then
     * copies the trade number, the order id and the payment time into their views.
     */
    private void setupViews(Recharge recharge) {
        tv_amount.setText(Utils.moneyFormat(recharge.getAmount()));
        Integer status = recharge.getStatus();
        // Null is checked before the switch because switching on a null Integer throws
        // NullPointerException on unboxing; null and any unknown code both get the abnormal-order
        // label.
        if (status == null) {
            tv_amountTips.setText("异常订单");
        } else {
            switch (status) {
                case Constant.RECHARGE_STATUS_INIT:
                    tv_amountTips.setText("未支付");
                    break;
                case Constant.RECHARGE_STATUS_SUCCESS:
                    tv_amountTips.setText("充值成功");
                    break;
                case Constant.RECHARGE_STATUS_ERROR:
                    tv_amountTips.setText("充值失败");
                    break;
                default:
                    tv_amountTips.setText("异常订单");
            }
        }
        tv_channelOrderId.setText(recharge.getTradeNo());
        tv_rechargeId.setText(recharge.getId());
        // The pattern gives a 24-hour date and time down to the second.
        tv_created.setText(DateUtils.dateToString(recharge.getGmtPayment(), "yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * 联系客服
     */
    void contactCustomerService() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                // A server-side error is only logged at debug level, with no
                                // toast, unlike the HTTP and network failure paths below.
                                Log.d(TAG, "onResponse: " + result.getErrMsg());
                            } else if (result.getData() != null) {
                                User user = ((JSONObject) result.getData()).toJavaObject(User.class);
                                // The fetched user's type is overwritten with -1 before saving,
                                // whatever value the server sent.
                                user.setType(-1);
                                // insertOrReplace replaces any row with the same key, so repeated
                                // taps update one stored user instead of adding copies.
                                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                                ChatActivity.startActivity(RechargeDetailActivity.this, user);
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            // An HTTP failure or empty body shows the system-busy toast anchored
                            // to the customer-service view, as onFailure does.
                            showToast(tv_customerService, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + e.getMessage());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }
}

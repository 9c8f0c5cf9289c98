/*
 * Shows one advertisement order, taken either whole from the launching intent or fetched by id
 * through AdvertisementOrderService. onCreate picks the source: a parcelled order is shown at
 * once, otherwise loadData() requests it and setupViews() fills the views when the reply arrives.
 * The customer-service link fetches a service user, stores it locally and opens a chat with it.
 * Both requests first check the network, show the progress bar while they are in flight and hide
 * it in each callback.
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
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.AdvertisementOrder;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AdvertisementOrderService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 展示广告订单的详情
 */
public class AdvertisementOrderDetailActivity extends BaseActivity {

    private static final String TAG = "RechargeDetailActivity";
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_amount_tips)
    TextView tv_amountTips;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_id)
    TextView tv_Id;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.tv_show_advertisement)
    TextView tv_showAdvertisement;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Filled from the "advertisementOrderId" extra, or replaced by the parcelled order's id when
     * that extra is present.
     */
    private String advertisementOrderId;
    /**
     * Set either from the intent or by loadData(); toAdvertisementDetail() reads it, so it must be
     * non-null by the time that link is tapped.
     */
    private AdvertisementOrder order;

    /**
     * Launches with only an id, which makes onCreate fetch the order from the server.
     */
    public static void startActivity(Context context, String orderId) {
        context.startActivity(new Intent(context, AdvertisementOrderDetailActivity.class)
                .putExtra("advertisementOrderId", orderId));
    }

    /**
     * Launches with a parcelled order, so the screen is filled without any request.
     */
    public static void startActivity(Context context, AdvertisementOrder advertisementOrder) {
        context.startActivity(new Intent(context, AdvertisementOrderDetailActivity.class)
                .putExtra("advertisementOrder", advertisementOrder));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_order_detail);
        ButterKnife.bind(this);

        advertisementOrderId = getIntent().getStringExtra("advertisementOrderId");
        order = getIntent().getParcelableExtra("advertisementOrder");
        // The parcelled order wins: when both extras are present the id extra is overwritten by
        // the order's own id.
        if (order != null) {
            advertisementOrderId = order.getId();
            setupViews(order);
        } else {
            loadData();
        }

        // Set in onCreate, so it works whether the order came from the intent or is still loading.
        tv_customerService.setOnClickListener(v -> contactCustomerService());
    }

    private void loadData() {
        // Without a network only a toast is shown; the progress bar stays hidden and the fields
        // stay empty.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(AdvertisementOrderService.class)
                .getOrder(advertisementOrderId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        final CommonResult result = response.body();
                        // A non-2xx status or an empty body is only logged; the screen is left as
                        // it was.
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                            } else {
                                final Object resultData = result.getData();
                                if (resultData != null) {
                                    // The cast assumes the data arrived as a fastjson JSONObject;
                                    // any other type throws a ClassCastException inside the
                                    // callback.
                                    final JSONObject jsonObject = (JSONObject) resultData;
                                    // 广告订单
                                    order = jsonObject.toJavaObject(AdvertisementOrder.class);
                                    // Runs on the callback thread Retrofit uses for enqueue, which
                                    // on Android is the main thread, so views can be touched here.
                                    setupViews(order);
                                }
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // On failure the spinner is hidden, the error is printed and the user
                        // is told the system is busy.
                        t.printStackTrace();
                        // The toast is anchored to tv_customerService, whichever action failed.
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }

    private void setupViews(AdvertisementOrder order) {
        // Formats the amount through Utils.moneyFormat before it is shown.
        final String amount = Utils.moneyFormat(order.getAmount());
        tv_amount.setText(amount);
        // The status text is fixed and does not depend on any field of the order.
        tv_amountTips.setText("交易成功");
        tv_title.setText(order.getTitle());

        // Derives the shown period from the start and end dates rather than reading a stored
        // duration.
        final String timeInterval = DateUtils.computeDurationTime(order.getStartDate(), order.getEndDate());
        tv_time.setText(timeInterval);
        tv_Id.setText(order.getId());
        // The created line is built from the start date, formatted to the second.
        String created = DateUtils.dateToString(order.getStartDate(), "yyyy-MM-dd HH:mm:ss");
        tv_created.setText(created);
        // Attached only here, so before the order is known tapping this view does nothing.
        tv_showAdvertisement.setOnClickListener(v -> toAdvertisementDetail());
    }

    private void toAdvertisementDetail() {
        // Opens the advertisement by the order's aId; the listener exists only after setupViews,
        // so order is set by then.
        AdvertisementDetailActivity.startActivity(this, order.getaId());
    }

    /**
     * 联系平台方客服
     */
    private void contactCustomerService() {
        // Same network guard as loadData(): without a network no request is made and only a toast
        // appears.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(UserService.class).customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        final CommonResult result = response.body();
                        // A logical error in the body is only logged at debug level, while a
                        // failed HTTP response also shows the busy toast.
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.d(TAG, "onResponse: " + result.getErrMsg());
                            } else if (result.getData() != null) {
                                final JSONObject jsonObject = (JSONObject) result.getData();
                                // 系统客服
                                User service = jsonObject.toJavaObject(User.class);
                                // The type is set to -1 before saving, so the stored record
                                // carries that value rather than whatever came from the server.
                                service.setType(-1);
                                // insertOrReplace overwrites a record with the same key, so
                                // repeated taps keep one stored service user instead of failing on
                                // a duplicate.
                                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(service);
                                // Opened only after the user is stored, so the chat screen can
                                // rely on the local record.
                                ChatActivity.startActivity(AdvertisementOrderDetailActivity.this, service);
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(tv_customerService, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // Failures are logged by message only and the user sees the same busy
                        // toast as for a bad response.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(tv_customerService, getString(R.string.system_busy));
                    }
                });
    }
}

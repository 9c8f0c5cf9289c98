/*
 * Shows one order's shipping details and lets the seller record or change the courier and tracking
 * number. onCreate reads the Orders parcel from the intent. setViewAndEvent then fills the views
 * from that order and wires the submit button according to the order status and whether the
 * logged-in user is the seller. prepareOrderSend checks the chosen courier and the typed tracking
 * number, then sends them through orderSend for a first shipment or through modifyOrderSendInfo
 * afterwards. Each successful call updates the shared order field, returns it with RESULT_OK under
 * "EXTRA_INFO_ORDER" and calls setViewAndEvent again to redraw.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.OrderService;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSendActivity extends BaseActivity {

    private static final String TAG = "OrderSendActivity";

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;

    @BindView(R.id.tv_amount)
    TextView tv_amount;

    @BindView(R.id.tv_order_id)
    TextView tv_orderId;

    @BindView(R.id.btn_pay_order)
    Button btn_commit;

    @BindView(R.id.tv_order_status)
    TextView tv_orderStatus;

    @BindView(R.id.tv_send_status)
    TextView tv_sendStatus;

    @BindView(R.id.spinner)
    AppCompatSpinner spinner;

    @BindView(R.id.rl_spinner)
    RelativeLayout rl_spinner;

    @BindView(R.id.et_express)
    EditText et_express;

    @BindView(R.id.et_phone)
    TextView et_phone;

    @BindView(R.id.et_contact)
    EditText et_contact;

    @BindView(R.id.et_address)
    EditText et_address;

    @BindView(R.id.rl_send_status)
    RelativeLayout rl_sendStatus;

    // 快递公司选中的名称
    private String selectExpress;

    // 快递单号
    private String expressId;

    // 订单信息
    private Orders order;

    // 订单对应商品
    private Topic_1 topic;

    // 是否已经发货
    private boolean isSent;

    // 是否是卖家，true 表示是卖家, false 表示买家
    private boolean isSeller;

    /**
     * The layout must be set before ButterKnife.bind, because binding looks up each view by id in
     * the content view; a missing order parcel stops the activity with a RuntimeException before
     * setViewAndEvent would dereference it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_send);

        ButterKnife.bind(this);

        // The back arrow only finishes, so the caller receives whatever setResult last stored, or
        // the platform default RESULT_CANCELED if no server call has succeeded.
        toolbar.setNavigationOnClickListener(v -> finish());

        // 接收订单信息
        order = getIntent().getParcelableExtra("EXTRA_INFO_ORDER");

        if (order == null) {
            throw new RuntimeException("order can't empty");
        }

        // The topic is kept apart from the order because syncOrderData replaces order with an
        // object parsed from JSON and reattaches this topic to it.
        topic = order.getTopic();

        setViewAndEvent();
    }

    /**
     * Runs once on create and again after every successful server call, so it recomputes isSent
     * and isSeller from the current order first; showSpinner must come after isSeller is set,
     * because isSeller decides which courier list it builds.
     */
    private void setViewAndEvent() {

        tv_topicTitle.setText(order.getName());
        tv_amount.setText(Utils.moneyFormat(order.getAmount()));

        // 1 表示已发货
        isSent = order.getSendStatus() == Constant.ORDER_SEND_STATUS_SENT;

        // 当前用户是否订单的卖家
        isSeller = UserProfileManager.getInstance().getLoginUserInfo().getuId()
                .equals(order.getSellerId());

        // 显示快递公司信息
        showSpinner();

        // Only these four statuses set the status label or wire the button to prepareOrderSend. In
        // the refunding and refused-refund cases the send-status row stays visible and shows
        // isSent; in the paid and sent cases that row is hidden.
        switch (order.getStatus()) {
            case Constant.ORDER_STATUS_PAID:
                tv_orderStatus.setText("待发货");
                rl_sendStatus.setVisibility(View.GONE);
                btn_commit.setOnClickListener(v -> prepareOrderSend());
                break;
            case Constant.ORDER_STATUS_REFUNDING:
                tv_orderStatus.setText("退款中...");
                showOrderSendStatus();
                // A buyer cannot edit the tracking number or courier while a refund is pending,
                // while a seller may still submit shipping details.
                if (isSeller) {
                    btn_commit.setOnClickListener(v -> prepareOrderSend());
                } else {
                    et_express.setFocusable(false);
                    spinner.setEnabled(false);
                }
                break;

            case Constant.ORDER_STATUS_REFUSE_REFUND:
                tv_orderStatus.setText("卖家拒绝退款");
                showOrderSendStatus();
                if (isSeller) {
                    btn_commit.setOnClickListener(v -> prepareOrderSend());
                }
                break;

            case Constant.ORDER_STATUS_SENT:
                tv_orderStatus.setText("已发货");
                rl_sendStatus.setVisibility(View.GONE);

                // The seller sees the button relabelled for editing; prepareOrderSend sends the
                // change to modifyOrderSendInfo whenever isSent is true.
                if (isSeller) {
                    btn_commit.setText("修改发货信息");
                    et_express.clearFocus();
                    btn_commit.setOnClickListener(v -> prepareOrderSend());
                } else {
                    // A buyer gets read-only courier fields and no button, so there is nothing to
                    // submit.
                    et_express.setFocusable(false);
                    spinner.setEnabled(false);
                    btn_commit.setVisibility(View.GONE);
                }
                break;
        }

        // Only a non-null tracking number overwrites the field; when the order has none, the field
        // keeps its current text.
        if (order.getExpressId() != null) {
            et_express.setText(order.getExpressId());
        }

        tv_orderId.setText(order.getId());
        // Contact, phone and address come from the order and are made non-focusable, so the
        // courier and the tracking number are the only inputs on this screen.
        et_contact.setFocusable(false);
        et_phone.setFocusable(false);
        et_address.setFocusable(false);
        et_contact.setText(order.getContact());
        et_phone.setText(order.getPhone());
        et_address.setText(order.getAddress());
    }

    /**
     * Only the refunding and refused-refund cases call this, after setViewAndEvent has set isSent
     * from the order's send status.
     */
    private void showOrderSendStatus() {
        if (isSent) {
            tv_sendStatus.setText("已发货");
        } else {
            tv_sendStatus.setText("未发货");
        }
    }

    /**
     * Sellers choose from a fixed list of eight courier names. Buyers see a single entry holding
     * the order's courier name, or an empty string when it has none.
     */
    private void showSpinner() {
        final List<String> expressList = new ArrayList<>();

        if (isSeller) {
            expressList.add("顺丰快递");
            expressList.add("中通快递");
            expressList.add("圆通快递");
            expressList.add("韵达快递");
            expressList.add("宅急送");
            expressList.add("天天快递");
            expressList.add("申通快递");
            expressList.add("汇通快递");
        } else {
            expressList.add(order.getExpressName() != null ? order.getExpressName() : "");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.custom_spinner_item, expressList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // Preselects the stored courier when it is in the list; for example, a name equal to the
        // third entry gives index 2. A name outside the list, or a null name, gives -1 and leaves
        // the spinner's default position.
        int storedIndex = expressList.indexOf(order.getExpressName());
        if (storedIndex >= 0) {
            spinner.setSelection(storedIndex);
        }

        // selectExpress is the only courier value prepareOrderSend reads, so it stays null until
        // the spinner reports a selection; the listener uses this call's expressList, so positions
        // match the adapter just installed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectExpress = expressList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // 同步订单信息
    private void syncOrderData(String orderId) {

        // Without a network the request is never sent and the progress bar is never shown.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .syncOrderData(orderId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        // The bar is hidden before any check, so every early return leaves the
                        // screen usable.
                        progressBar.setVisibility(View.GONE);

                        CommonResult data = response.body();
                        if (!response.isSuccessful() || data == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }

                        // 服务器错误
                        if (data.isError()) {
                            Log.e(TAG, "onResponse: " + data.getErrMsg());
                            return;
                        }

                        Log.d(TAG, "onResponse: 同步订单信息完成");

                        // The payload is cast to fastjson's JSONObject; a null payload returns
                        // here without touching the order.
                        JSONObject jsonObject = (JSONObject) data.getData();

                        if (jsonObject == null) {
                            return;
                        }
                        // The parsed order carries no topic, so the one saved in onCreate is put
                        // back before the order is returned and redrawn.
                        order = jsonObject.toJavaObject(Orders.class);
                        order.setTopic(topic);
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("EXTRA_INFO_ORDER", order));

                        // 更新界面
                        setViewAndEvent();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A transport failure here is only logged; the user sees nothing beyond
                        // the progress bar disappearing.
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    // 校验输入并提交发货信息
    private void prepareOrderSend() {

        // The checks run in order, courier first and then tracking number; the first failure shows
        // a message anchored to the button and stops. TextUtils.isEmpty rejects only empty text,
        // so input such as a single space passes.
        if (selectExpress == null) {
            showToast(btn_commit, "请选择快递名称");
            return;
        }

        expressId = et_express.getText().toString();
        if (TextUtils.isEmpty(expressId)) {
            showToast(btn_commit, "请输入快递单号");
            return;
        }

        // Only the id, tracking number and courier name go to the server, not the whole local
        // order.
        Orders orders = new Orders();
        orders.setId(order.getId());
        // 快递单号
        orders.setExpressId(expressId);
        // 快递名称
        orders.setExpressName(selectExpress);

        // isSent picks the endpoint: a first shipment goes to orderSend, and any later submission
        // goes to modifyOrderSendInfo.
        if (isSent) {
            modifyOrderSendInfo(orders);
        } else {
            orderSend(orders);
        }
    }

    private void modifyOrderSendInfo(Orders orders) {

        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .modifyOrderSendInfo(orders)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);

                        // A non-2xx reply, an empty body or an error flagged by the server each
                        // hide the bar and show the generic busy message, and the local order
                        // stays unchanged.
                        CommonResult data = response.body();
                        if (!response.isSuccessful() || data == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        // 服务器错误
                        if (data.isError()) {
                            Log.e(TAG, "onResponse: " + data.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        Log.d(TAG, "onResponse: 修改订单发货信息完成");
                        showToast(btn_commit, "修改订单发货信息完成");

                        // The local order is updated from the values prepareOrderSend stored, not
                        // from the server reply, so the caller gets back what the user submitted.
                        order.setExpressName(selectExpress);
                        order.setExpressId(expressId);
                        // Each success overwrites the earlier result, so after finish the caller
                        // sees the latest order.
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("EXTRA_INFO_ORDER", order));

                        // 更新界面
                        setViewAndEvent();
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    // 发货
    private void orderSend(Orders orders) {

        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .orderSend(orders)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);

                        CommonResult data = response.body();
                        if (!response.isSuccessful() || data == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        // 服务器错误
                        if (data.isError()) {
                            Log.e(TAG, "onResponse: " + data.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            return;
                        }

                        Log.d(TAG, "onResponse: 发货完成");
                        showToast(btn_commit, "发货完成");

                        // After the first shipment, the local order gets send status 1 before it is
                        // returned and the screen is redrawn.
                        order.setSendStatus(Constant.ORDER_SEND_STATUS_SENT);
                        order.setExpressName(selectExpress);
                        order.setExpressId(expressId);
                        // Because the redraw sets isSent to true, the next press of the button
                        // goes to modifyOrderSendInfo instead of orderSend.
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("EXTRA_INFO_ORDER", order));

                        // 更新界面
                        setViewAndEvent();
                    }

                    // Transport failures such as a lost connection or a timeout only hide the bar
                    // and show the busy message; nothing is retried.
                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.system_busy));
                    }
                });
    }
}

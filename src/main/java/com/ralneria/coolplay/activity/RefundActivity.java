/*
 * Screen where a buyer starts, edits or cancels a refund on an order, and where the seller agrees
 * to or refuses it. onCreate reads the order passed in the intent, and setViewAndEvent sets the
 * labels and the two buttons from the order status, the refund sub-status, the send status and
 * whether the logged-in user is the seller. Each button action sends an OrderService request
 * through RetrofitManager. On success it updates the local order, puts it in the result intent and
 * calls setViewAndEvent again, so the screen redraws for the new state. The order field is the
 * state that most methods read and change.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ReasonsAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.OrderService;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单退款界面
 */
public class RefundActivity extends BaseActivity {

    /**
     * Log tag used by each request callback below.
     */
    private static final String TAG = "OrderDetailActivity";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;
    @BindView(R.id.et_reason)
    TextView et_reason;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_order_status)
    TextView tv_orderStatus;
    @BindView(R.id.tv_send_status)
    TextView tv_sendStatus;
    @BindView(R.id.tv_order_id)
    TextView tv_orderId;
    /**
     * Refund amount field; refundAll locks it to the full order amount, refundPart makes it
     * editable, and it is read back as text by refund().
     */
    @BindView(R.id.et_refund)
    EditText et_refund;
    /**
     * Primary button. Its text and click handler are reassigned by the show helpers and by
     * setViewAndEvent, and the last setOnClickListener call made during a redraw is the one that
     * runs.
     */
    @BindView(R.id.btn_pay_order)
    Button btn_commit;
    /**
     * Secondary button, used for refusing a refund on the seller side or cancelling one on the
     * buyer side.
     */
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.ll_spinner)
    LinearLayout ll_spinner;
    @BindView(R.id.spinner)
    AppCompatSpinner spinner;
    /**
     * Hidden when the order carries no reasons.
     */
    @BindView(R.id.place_holder)
    View placeHolder;
    /**
     * Lists the order's reason history, which is the same list that refund() and refuseRefund()
     * append to.
     */
    @BindView(R.id.rv_reasons)
    RecyclerView rv_reasons;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * Order shown on screen; the request callbacks change it in place and syncOrderData replaces
     * it with the server copy.
     */
    private Orders order;
    /**
     * Refund sub-status picked in the spinner; refund() sends it only when the order has already
     * been sent.
     */
    private Integer buyerSelectStatus;
    /**
     * Recomputed on every setViewAndEvent call and decides which side's buttons appear.
     */
    private boolean isSeller;
    private boolean isSent;
    private ReasonsAdapter reasonsAdapter;
    /**
     * Kept so it can be put back on the order that syncOrderData builds from the server data.
     */
    private Topic_1 topic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(v -> finish());
        // The same extra key is used for the result intents, so the caller gets back an order of
        // the same type.
        order = getIntent().getParcelableExtra("EXTRA_INFO_ORDER");
        topic=order.getTopic();
        if (order == null) {
            throw new RuntimeException("order can't empty");
        }
        // Builds the whole screen from order; the success callbacks call it again after changing
        // order.
        setViewAndEvent();
    }

    /**
     * 设置界面及事件
     */
    private void setViewAndEvent() {
        // With no reasons there is nothing to list, so the placeholder is removed from the layout.
        if (order.getReasons().size() == 0) {
            placeHolder.setVisibility(View.GONE);
        }
        rv_reasons.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created on each redraw, so a list replaced by syncOrderData is shown
        // instead of the old one.
        reasonsAdapter = new ReasonsAdapter(this, order.getReasons());
        rv_reasons.setAdapter(reasonsAdapter);
        rv_reasons.setNestedScrollingEnabled(false);
        tv_topicTitle.setText(order.getName());
        // Cleared on each redraw so a reason already sent is not sent again with the next action.
        et_reason.setText("");
        tv_amount.setText(Utils.moneyFormat(order.getAmount()));

        // True when the logged-in user's id equals the order's seller id; it needs a logged-in
        // user to be present.
        isSeller = UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(order.getSellerId());
        isSent = Constant.ORDER_SEND_STATUS_SENT == order.getSendStatus();

        // Both buttons start hidden and each case shows only the ones valid for that state, so
        // refund completed and unlisted statuses end with no buttons.
        hideAllButton();
        switch (order.getStatus()) {
            case Constant.ORDER_STATUS_PAID:
                tv_orderStatus.setText("已经支付");
                showCommitRefund();
                break;
            // The label and buttons for this status depend on the refund sub-status, handled in
            // onRefunding.
            case Constant.ORDER_STATUS_REFUNDING:
                onRefunding();
                break;
            case Constant.ORDER_STATUS_REFUND_COMPLETED:
                tv_orderStatus.setText("退款完成");
                break;
            case Constant.ORDER_STATUS_REFUSE_REFUND:
                tv_orderStatus.setText("卖家拒绝退款");
                if (isSeller) {
                    showAgreeRefund();
                } else {
                    showEditRefund();
                    showCancelRefund();
                }
                break;
            // The seller gets no buttons here; only the buyer can act next.
            case Constant.ORDER_STATUS_AGREE_REFUND:
                tv_orderStatus.setText("卖家同意退款");
                if (!isSeller) {
                    showRefundGoods();
                    showCancelRefund();
                }
                break;
            case Constant.ORDER_STATUS_CONFLICT:
                tv_orderStatus.setText("问题处理中...");
                if (isSeller) {
                    showAgreeRefund();
                } else {
                    showCancelRefund();
                }
                break;
            default:
                break;
        }
        // Send statuses other than sent and waiting to send leave the label text unchanged.
        if (isSent) {
            tv_sendStatus.setText("已发货");
        } else if (order.getSendStatus() == Constant.ORDER_SEND_STATUS_WAIT_SEND) {
            tv_sendStatus.setText("未发货");
        }

        tv_orderId.setText(order.getId());

        // Shows the amount already requested; with no refund on the order the field keeps its
        // current text.
        if (order.getRefund() != null) {
            et_refund.setText(Utils.moneyFormat(order.getRefund()));
        }

        // This block runs after the status switch. For the buyer, the commit button ends up
        // calling refund() except at status 16, where it keeps the return action. For the seller,
        // the refund amount cannot be edited.
        if (isSeller) {
            ll_spinner.setVisibility(View.GONE);
            // The seller cannot change the amount the buyer asked for.
            et_refund.setFocusable(false);
            et_reason.setHint("输入拒绝原因");
            // Enabled directly because the seller side never attaches the input checker that
            // toggles this button.
            btn_commit.setEnabled(true);
        } else {
            // On the buyer side the send status decides whether the amount is fixed to the full
            // order or chosen through the spinner.
            checkOrderSendStatus();
            if (order.getStatus() != Constant.ORDER_STATUS_AGREE_REFUND) {
                btn_commit.setOnClickListener(v -> refund());
            }
            et_reason.setHint("输入退款原因");
        }

    }

    /**
     * 订单退款中的情况
     */
    private void onRefunding() {
        // All three sub-statuses give the same buttons and differ only in the label; any other
        // sub-status leaves the label and both buttons as they were set before this call.
        switch (order.getRefundStatus()) {

            case Constant.ORDER_REFUND_STATUS_NOT_RECEIVED_REFUND_ALL:
                if (isSent) {
                    tv_orderStatus.setText("买家未收货,发起全额退款，等待卖家确认");
                } else {
                    tv_orderStatus.setText("买家发起全额退款，等待卖家确认");
                }
                if (isSeller) {
                    showRefuseRefund();
                    showAgreeRefund();
                } else {
                    showEditRefund();
                    showCancelRefund();
                }
                break;
            case Constant.ORDER_REFUND_STATUS_RECEIVED_REFUND_ALL:
                tv_orderStatus.setText("买家已收货，发起全额退款并退货，等待卖家确认");
                if (isSeller) {
                    showRefuseRefund();
                    showAgreeRefund();
                } else {
                    showEditRefund();
                    showCancelRefund();
                }
                break;
            case Constant.ORDER_REFUND_STATUS_RECEIVED_REFUND_PART:
                tv_orderStatus.setText("买家已收货，发起部分退款，不退货，等待卖家确认");
                if (isSeller) {
                    showRefuseRefund();
                    showAgreeRefund();
                } else {
                    showEditRefund();
                    showCancelRefund();
                }
                break;
        }
    }

    /**
     * 检查订单是否已经发货
     */
    private void checkOrderSendStatus() {
        // Before shipping only a full refund is offered, so the amount is locked to the order
        // total and the button is enabled without input checks; after shipping the buyer picks a
        // refund type and the typed amount is checked.
        if (order.getSendStatus() == Constant.ORDER_SEND_STATUS_WAIT_SEND) {
            refundAll();
            btn_commit.setEnabled(true);
            ll_spinner.setVisibility(View.GONE);
        } else {
            showSpinner();
            initInputListener();
        }
    }

    /**
     * 隐藏所有按钮
     */
    private void hideAllButton() {
        btn_cancel.setVisibility(View.GONE);
        btn_commit.setVisibility(View.GONE);
    }

    /**
     * 同意退款按钮
     */
    private void showAgreeRefund() {
        // Replaces whatever handler an earlier show helper set on the primary button.
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("同意退款");
        btn_commit.setOnClickListener(v -> agreeRefund());
    }


    /**
     * 拒绝退款按钮
     */
    private void showRefuseRefund() {
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setText("拒绝退款");
        btn_cancel.setOnClickListener(v -> refuseRefund());
    }

    /**
     * 发起退款
     */
    private void showCommitRefund() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("发起退款");
        btn_commit.setOnClickListener(v -> refund());
    }

    /**
     * 编辑退款
     */
    private void showEditRefund() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("修改退款");
        btn_commit.setOnClickListener(v -> refund());
    }

    /**
     * 退货按钮
     */
    private void showRefundGoods() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("退货");
        btn_commit.setOnClickListener(v -> refundGoods());
    }

    /**
     * 取消退款
     */
    private void showCancelRefund() {
        btn_cancel.setText("取消退款");
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(v -> cancelRefund());
    }

    /**
     * 在买家退款且已发货的情况下,选择退款方式的下拉列表
     */
    private void showSpinner() {
        ll_spinner.setVisibility(View.VISIBLE);
        // The item order must match the positions tested in onItemSelected; reorder both together.
        List<String> beautyList = new ArrayList<>();
        beautyList.add("未收货全额退款");
        beautyList.add("全额退款并退货");
        beautyList.add("部分退款不退货");
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, beautyList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 and 1 are full refunds and fill in the whole amount; for example,
                // position 2 picks the partial refund and clears the field so the buyer types an
                // amount.
                if (i == 0) {
                    buyerSelectStatus = Constant.ORDER_REFUND_STATUS_NOT_RECEIVED_REFUND_ALL;
                    refundAll();
                } else if (i == 1) {
                    buyerSelectStatus = Constant.ORDER_REFUND_STATUS_RECEIVED_REFUND_ALL;
                    refundAll();
                } else {
                    buyerSelectStatus = Constant.ORDER_REFUND_STATUS_RECEIVED_REFUND_PART;
                    refundPart();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 全额退款
     */
    private void refundAll() {
        // Locking the field and filling in the order total means refund() sends the full amount.
        et_refund.setFocusable(false);
        et_refund.setText(Utils.moneyFormat(order.getAmount()));

    }

    /**
     * 部分退款
     */
    private void refundPart() {
        et_refund.setFocusable(true);
        et_refund.setFocusableInTouchMode(true);
        // Emptied so the buyer enters the partial amount instead of keeping the full total.
        et_refund.setText("");
    }

    /**
     * 取消退款
     */
    private void cancelRefund() {
        // The progress bar is hidden again in every callback path.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(OrderService.class).cancelRefund(order.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                showToast(getString(R.string.system_busy));
                            } else {

                                showToast(btn_commit, "取消退款完成");
                                // Setting the status back to paid makes the redraw offer the start
                                // refund button again.
                                order.setStatus(Constant.ORDER_STATUS_PAID);
                                // The updated order goes back to the caller so it can refresh its
                                // own copy.
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                                setViewAndEvent();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * 初始化输入框监听,避免错误的价格输入
     */
    private void initInputListener() {
        // The checker limits the amount to between 0.01 and the order total, and its callbacks
        // turn the commit button off while the input is missing or invalid and on once it is
        // valid.
        MoneyInputCheck moneyInputCheck = new MoneyInputCheck(this, 0.01, order.getAmount(), new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String errorMsg) {
                btn_commit.setEnabled(false);
                et_refund.setError(errorMsg);

            }

            @Override
            public void waitInput() {
                btn_commit.setEnabled(false);
            }

            @Override
            public void inputRight() {
                btn_commit.setEnabled(true);
            }
        });

        et_refund.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs from both onTextChanged and afterTextChanged, so each edit is
                // checked twice on the same text.
                moneyInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInputCheck.onTextChanged(s);
            }
        });

    }

    /**
     * 退款申请
     */
    private void refund() {

        // Raw field text, parsed into the amount below.
        String refund = et_refund.getText().toString();

        Orders updateOrder = new Orders();

        // An order not yet sent always uses the not-received full refund sub-status, whatever the
        // spinner holds.
        if (order.getSendStatus() == Constant.ORDER_SEND_STATUS_WAIT_SEND) {
            updateOrder.setRefundStatus(Constant.ORDER_REFUND_STATUS_NOT_RECEIVED_REFUND_ALL);
        } else {
            updateOrder.setRefundStatus(buyerSelectStatus);
        }

        updateOrder.setId(order.getId());
        // The text is parsed, then rounded to two decimals with HALF_DOWN; for example 12.345
        // becomes 12.34 and 12.346 becomes 12.35.
        updateOrder.setRefund(BigDecimal.valueOf(Double.valueOf(refund)).setScale(2, RoundingMode.HALF_DOWN).doubleValue());

        String reason = et_reason.getText().toString();
        if (!TextUtils.isEmpty(reason)) {
            // The reason is tagged with the buyer label so the shared reason list shows who wrote
            // it.
            updateOrder.addReason("买家：" + reason);
        }

        RetrofitManager.getInstance().createRequest(OrderService.class).refund(updateOrder)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                // A stale-status error triggers a reload of the order instead of
                                // the generic busy message.
                                if (body.getCode() == Constant.ORDER_STATUS_ERROR) {
                                    showToast("当前订单状态已过时，正在同步最新订单状态");
                                    syncOrderData(order.getId());
                                } else {
                                    showToast(getString(R.string.system_busy));
                                }

                            } else {

                                // The local refund count is raised only after the server accepts
                                // the request.
                                int refundCount = order.getRefundCount();
                                // 退款次数加一
                                order.setRefundCount(refundCount + 1);

                                // The toast is picked before the status is overwritten, so the old
                                // status still tells an edit apart from a new request.
                                if (order.getStatus() == Constant.ORDER_STATUS_REFUNDING) {
                                    showToast("修改退款完成");
                                } else {
                                    showToast("发起退款完成");
                                }
                                // The local order is made to match what was sent, so the redraw
                                // shows the refunding state without reloading.
                                order.setStatus(Constant.ORDER_STATUS_REFUNDING);
                                order.setRefundStatus(updateOrder.getRefundStatus());
                                order.setRefund(updateOrder.getRefund());
                                // The reason joins the local list only after success, so a failed
                                // request leaves the list as it was.
                                if (!TextUtils.isEmpty(reason)) {
                                    order.addReason("买家：" + reason);
                                }
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                                setViewAndEvent();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * 同步最新订单信息
     */
    private void syncOrderData(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(OrderService.class).syncOrderData(orderId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                            } else {
                                Log.d(TAG, "onResponse: 同步订单信息完成");
                                // The payload is read as a fastjson object and converted to an
                                // order; with no data the current order stays in place.
                                JSONObject data = (JSONObject) body.getData();
                                if (data == null) {
                                    return;
                                }
                                order = data.toJavaObject(Orders.class);
                                // The topic is put back on the order built from the server data.
                                order.setTopic(topic);
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                                setViewAndEvent();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * 退货
     */
    private void refundGoods() {

    }

    /**
     * 同意退款
     */
    private void agreeRefund() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(OrderService.class).agreeRefund(order)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                showToast(getString(R.string.system_busy));
                            } else {
                                showToast(btn_commit, "同意退款完成");
                                // When nothing was sent, agreeing completes the refund at once;
                                // otherwise the order moves to agreed, where the buyer side then
                                // gets the return goods button.
                                if (order.getSendStatus() == Constant.ORDER_SEND_STATUS_WAIT_SEND) {
                                    order.setStatus(Constant.ORDER_STATUS_REFUND_COMPLETED);
                                } else {
                                    order.setStatus(Constant.ORDER_STATUS_AGREE_REFUND);
                                }
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                                setViewAndEvent();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(getString(R.string.system_busy));
                    }
                });
    }


    /**
     * 拒绝退款
     */
    private void refuseRefund() {
        // The reason is appended to order's own list before the request, and the request sends
        // order itself, so the reason travels with it.
        Orders updateOrder = new Orders();
        updateOrder.setId(order.getId());
        String reason = et_reason.getText().toString();
        if (!TextUtils.isEmpty(reason)) {
            order.addReason("卖家：" + reason);
            updateOrder.setReasons(order.getReasons());
        }

        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(OrderService.class).refuseRefund(order)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                removeLastReason(reason);
                                showToast(getString(R.string.system_busy));
                            } else {
                                showToast(btn_commit, "拒绝退款完成");
                                // After success the redraw shows the refused state, where the
                                // seller can still agree and the buyer can edit or cancel.
                                order.setStatus(Constant.ORDER_STATUS_REFUSE_REFUND);
                                setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                                setViewAndEvent();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            removeLastReason(reason);
                            showToast(getString(R.string.system_busy));
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        removeLastReason(reason);
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * 请求未成功时移除刚加入的拒绝原因
     */
    private void removeLastReason(String reason) {
        // Uses the same emptiness test as refuseRefund, so the last entry is removed only when a
        // reason was really added, and the list returns to its size before the request.
        if (!TextUtils.isEmpty(reason)) {
            order.getReasons().remove(order.getReasons().size() - 1);
        }
    }
}

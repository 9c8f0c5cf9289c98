/*
 * Shows one order passed in the launching Intent and drives its lifecycle actions for the
 * logged-in user as either buyer or seller. setViewAndEvent is the single renderer: it hides the
 * optional views, then re-shows labels, fields and buttons from the order type, the order status
 * and isSeller, rebinding click listeners each time. Each action (pay, cancel, confirm receipt,
 * agree refund, server sync) sends an asynchronous Retrofit request. On success it updates the
 * local order, reports it to the caller through setResult under EXTRA_INFO_ORDER, and calls
 * setViewAndEvent again. The refund and shipping screens are opened for a result, and the order
 * they return replaces the local one the same way.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.OrderReceiveInfoSelector;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.OrderService;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the selector's listener so that picks and deletions made in the receive-info dialog
 * opened by showSelectAddress arrive here through onItemSelect and onItemDelete.
 */
public class OrderDetailActivity extends BaseActivity implements OrderReceiveInfoSelector.InteractionListener {

    private static final String TAG = "OrderDetailActivity";

    /**
     * Request code for RefundActivity; onActivityResult handles it exactly like
     * REQUEST_CODE_ORDER_SEND.
     */
    private static final int REQUEST_CODE_REFUND = 0;

    private static final int REQUEST_CODE_ORDER_SEND = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Shared secondary button: depending on status it cancels, starts a refund or views a refund.
     * Whichever show method runs last sets its text and listener.
     */
    @BindView(R.id.btn_cancel_order)
    Button btn_cancelOrder;
    /**
     * Shared primary button, despite its id: it can pay, ship, view shipping details, agree to a
     * refund or confirm receipt. Later show calls in setViewAndEvent overwrite earlier ones.
     */
    @BindView(R.id.btn_pay_order)
    Button btn_commit;
    @BindView(R.id.btn_select_address)
    Button btn_selectAddress;
    @BindView(R.id.btn_order_send)
    Button btn_orderSend;


    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_order_id)
    TextView tv_orderId;
    @BindView(R.id.tv_topic_title)
    TextView tv_topicTitle;
    @BindView(R.id.tv_deposit)
    TextView tv_deposit;
    @BindView(R.id.tv_order_type)
    TextView tv_orderType;
    @BindView(R.id.tv_expiry_time)
    TextView tv_expiryTime;
    @BindView(R.id.tv_order_status)
    TextView tv_orderStatus;
    @BindView(R.id.tv_send_status)
    TextView tv_sendStatus;

    @BindView(R.id.et_contact)
    EditText et_contact;
    @BindView(R.id.et_phone)
    TextView et_phone;
    @BindView(R.id.et_address)
    EditText et_address;


    @BindView(R.id.ll_deposit)
    LinearLayout ll_deposit;
    @BindView(R.id.ll_order_receive_info)
    LinearLayout ll_orderReceiveInfo;

    @BindView(R.id.rl_expiry_time)
    RelativeLayout rl_expiryTime;
    @BindView(R.id.rl_send_status)
    RelativeLayout rl_sendStatus;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Profile snapshot read once in onCreate; it is used for the seller check and as the fallback
     * source of receive info.
     */
    private User loginUserInfo;
    /**
     * Current order. It is replaced by server syncs and by child-screen results, and every
     * accepted change is echoed to the caller with setResult.
     */
    private Orders order;

    /**
     * Computed once in onCreate by comparing the user's uId with the order's seller id; a later
     * sync does not recompute it.
     */
    private boolean isSeller;

    /**
     * contact, phone and address are captured by preparePay after validation and read by payOrder
     * when the password callback fires, so payOrder depends on preparePay having run first.
     */
    private String contact;
    private String phone;
    private String address;
    /**
     * Topic from the launching order. syncOrderData reattaches it to each parsed order; while it
     * is null, toTopicDetail fetches the topic by id instead.
     */
    private Topic_1 topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(view -> finish());

        // Same extra key the screen uses when returning results, so callers read and write one
        // field name.
        order = getIntent().getParcelableExtra("EXTRA_INFO_ORDER");
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        isSeller = loginUserInfo.getuId().equals(order.getSellerId());
        topic = order.getTopic();
        if (order == null) {
            throw new RuntimeException("order can't empty");
        }

        // When the caller sets this flag, the order is first rendered from the extra and then
        // refreshed from the server, which renders it a second time.
        boolean syncOrderData = getIntent().getBooleanExtra("syncOrderData", false);
        setViewAndEvent();

        if (syncOrderData) {
            syncOrderData(order.getId());
        }

    }


    /**
     * Called after every state change as well as at start. It therefore begins from a known
     * baseline instead of assuming which views a previous render left visible.
     */
    private void setViewAndEvent() {
        tv_topicTitle.setText(order.getName());
        tv_topicTitle.setOnClickListener(view -> toTopicDetail());

        tv_amount.setText(Utils.moneyFormat(order.getAmount()));
        tv_orderId.setText(order.getId());

        // Must run before the status switch. Without it, a button or row shown for an earlier
        // status would stay visible after the order moves on, for example the pay button after
        // payment succeeds.
        hideSomeView();
        boolean isAuction;
        // Only orders of type ORDER_TYPE_TO_AUCTION_TOPIC count as auction orders. Only those show
        // the deposit row, and they also change the buyer-cancelled wording below.
        if (order.getType() == Constant.ORDER_TYPE_TO_AUCTION_TOPIC) {
            isAuction = true;
        } else {
            isAuction = false;
        }

        if (isAuction) {
            tv_orderType.setText("拍卖订单");
            ll_deposit.setVisibility(View.VISIBLE);
            tv_deposit.setText(Utils.moneyFormat(order.getDeposit()));
        } else {
            tv_orderType.setText("普通订单");
        }

        switch (order.getStatus()) {

            // Unpaid order: the seller can only cancel, while the buyer can cancel, pay, pick a
            // saved address and edit the receive-info fields that payment will send.
            case Constant.ORDER_STATUS_INIT:
                tv_orderStatus.setText("等待支付");
                if (isSeller) {
                    showCancelOrder();
                } else {
                    showCancelOrder();
                    showPayOrder();
                    showSelectAddress();
                    showOrderReceiveInfo();

                }
                break;

            // Same buttons as ORDER_STATUS_INIT, plus the payment deadline row.
            case Constant.ORDER_STATUS_OFFER_SUCCESS:

                tv_orderStatus.setText("等待支付");
                showPayExpiryLayout();
                if (isSeller) {
                    showCancelOrder();
                } else {
                    showCancelOrder();
                    showPayOrder();
                    showSelectAddress();
                    showOrderReceiveInfo();
                }
                break;

            // In showCancelOrder, a seller of a PAID order gets cancelPaidOrder instead of
            // cancelOrder. The buyer sees the receive info read-only, and btn_cancelOrder becomes
            // the refund starter.
            case Constant.ORDER_STATUS_PAID:// 已支付，未发货
                tv_orderStatus.setText("待发货");
                if (isSeller) {
                    showCancelOrder();
                    showOrderSend();
                } else {
                    showOrderReceiveInfo();
                    setEditViewLoseFocus();
                    showRefund();
                }
                break;

            case Constant.ORDER_STATUS_EXPIRED:// 未支付，过期未支付
                tv_orderStatus.setText("已过期");
                break;

            // The wording depends on isAuction because only auction orders carry a deposit that
            // goes to the seller.
            case Constant.ORDER_STATUS_BUYER_CANCELLED:
                if (isAuction) {
                    tv_orderStatus.setText("买方取消订单，已扣除订单保证金予卖方，交易终止");
                } else {
                    tv_orderStatus.setText("买方取消订单，交易终止");

                }
                break;

            case Constant.ORDER_STATUS_TRADE_SUCCESS:// 已支付，交易完成
                tv_orderStatus.setText("交易成功");
                break;

            // Both sides can open the refund, and the seller can also agree to it. showSendStatus
            // runs last, so a buyer whose goods were sent gets btn_commit as confirm receipt,
            // while a seller with unsent goods gets the separate small ship button.
            case Constant.ORDER_STATUS_REFUNDING:
                tv_orderStatus.setText("退款中...");
                if (isSeller) {
                    showCheckRefund();
                    showAgreeRefund();
                } else {
                    showCheckRefund();
                }
                showSendStatus();
                break;
            case Constant.ORDER_STATUS_REFUND_COMPLETED:
                tv_orderStatus.setText("退款完成，交易结束");
                break;

            // Same buttons as refunding, but without the send-status row.
            case Constant.ORDER_STATUS_REFUSE_REFUND:// 被拒绝
                tv_orderStatus.setText("卖方拒绝退款");
                if (isSeller) {
                    showCheckRefund();
                    showAgreeRefund();
                } else {
                    showCheckRefund();
                }
                break;

            case Constant.ORDER_STATUS_SELLER_CANCELLED:// 卖方取消订单，交易终止
                tv_orderStatus.setText("卖方已取消订单，交易终止");
                break;

            case Constant.ORDER_STATUS_SELLER_CANCEL_ON_PAID:// 卖方取消订单，交易结束，订单金额已返还
                tv_orderStatus.setText("卖方取消订单，交易结束，订单金额已返还至买方账户余额");
                break;

            // btn_commit opens the shipping screen for both sides, and the buyer can additionally
            // start a refund.
            case Constant.ORDER_STATUS_SENT:
                tv_orderStatus.setText("已发货");
                if (!isSeller) {
                    showRefund();
                }
                showOrderExpressDetail();
                break;

            // The fields become read-only and both sides can only view the refund.
            case Constant.ORDER_STATUS_CONFLICT://订单异常
                setEditViewLoseFocus();
                tv_orderStatus.setText("问题处理中...");
                showCheckRefund();
                break;
        }


    }

    /**
     * Opens the same OrderSendActivity flow as shipping; only the label differs, and the result
     * comes back through REQUEST_CODE_ORDER_SEND.
     */
    private void showOrderExpressDetail() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("查看发货详情");
        btn_commit.setOnClickListener(view -> orderSend());

    }

    /**
     * A null send status leaves the row hidden. The check has to come first because the switch
     * would throw on a null value.
     */
    private void showSendStatus() {
        if (order.getSendStatus() != null) {
            rl_sendStatus.setVisibility(View.VISIBLE);

            switch (order.getSendStatus()) {
                case Constant.ORDER_SEND_STATUS_WAIT_SEND:
                    tv_sendStatus.setText("未发货");
                    if (isSeller) {
                        showOrderSendSmallButton();
                    }
                    break;
                // After shipping, the row shows the auto-receive deadline, and only the buyer gets
                // confirm receipt on btn_commit.
                case Constant.ORDER_SEND_STATUS_SENT:
                    tv_sendStatus.setText("已发货");
                    showReceiveExpiryLayout();
                    if (!isSeller) {
                        showReceiveOrders();
                    }
                    break;
                case Constant.ORDER_SEND_STATUS_RECEIVED:
                    tv_sendStatus.setText("已收货");

                    break;
            }

        }
    }

    /**
     * Uses a separate button, so a seller in the refunding state can ship while btn_commit still
     * offers agree refund.
     */
    private void showOrderSendSmallButton() {
        btn_orderSend.setVisibility(View.VISIBLE);
        btn_orderSend.setOnClickListener(view -> orderSend());
    }

    /**
     * Picks the receive info in priority order: the order's own fields when its contact is
     * non-null, otherwise the first saved entry of the user, otherwise the user's username, phone
     * and area. For example, with no contact on the order and an empty saved list, the contact
     * field gets the username.
     */
    private OrderReceiveInfo getOrderReceiveInfo() {
        if (order.getContact() != null) {
            return new OrderReceiveInfo(order.getContact(), order.getPhone(), order.getAddress());

        } else {
            List<OrderReceiveInfo> orderReceiveInfoList = loginUserInfo.getOrderReceiveInfoList();
            if (orderReceiveInfoList == null || orderReceiveInfoList.size() == 0) {
                return new OrderReceiveInfo(loginUserInfo.getUsername(), loginUserInfo.getPhone(),
                        loginUserInfo.getArea());

            } else {
                return orderReceiveInfoList.get(0);

            }

        }
    }

    /**
     * The values written here are what preparePay later validates and submits, unless the user
     * edits them or picks another entry.
     */
    private void showOrderReceiveInfo() {
        OrderReceiveInfo orderReceiveInfo = getOrderReceiveInfo();
        ll_orderReceiveInfo.setVisibility(View.VISIBLE);
        et_contact.setText(orderReceiveInfo.getContact());
        et_phone.setText(orderReceiveInfo.getPhone());
        et_address.setText(orderReceiveInfo.getAddress());
    }

    /**
     * Resets only visibility; texts and listeners stay as the last render left them and are
     * overwritten when a view is shown again.
     */
    private void hideSomeView() {
        btn_orderSend.setVisibility(View.GONE);
        rl_sendStatus.setVisibility(View.GONE);
        ll_deposit.setVisibility(View.GONE);
        rl_expiryTime.setVisibility(View.GONE);
        btn_cancelOrder.setVisibility(View.GONE);
        btn_selectAddress.setVisibility(View.GONE);
        btn_commit.setVisibility(View.GONE);
        ll_orderReceiveInfo.setVisibility(View.GONE);

    }

    private void showPayOrder() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("支付订单");
        btn_commit.setOnClickListener(view -> preparePay());
    }

    /**
     * The listener depends on role and status. A seller of a PAID order calls cancelPaidOrder,
     * other seller states call cancelOrder with no confirmation, and the buyer goes through
     * prepareCancelOrder's confirmation dialog first.
     */
    private void showCancelOrder() {
        btn_cancelOrder.setVisibility(View.VISIBLE);
        btn_cancelOrder.setText("取消订单");
        if (isSeller) {
            if (order.getStatus() == Constant.ORDER_STATUS_PAID) {
                btn_cancelOrder.setOnClickListener(view -> cancelPaidOrder());
            } else {
                btn_cancelOrder.setOnClickListener(view -> cancelOrder());

            }
        } else {
            btn_cancelOrder.setOnClickListener(view -> prepareCancelOrder());
        }
    }

    /**
     * Opens the same screen as showCheckRefund; only the label differs.
     */
    private void showRefund() {
        btn_cancelOrder.setVisibility(View.VISIBLE);
        btn_cancelOrder.setText("发起退款");
        btn_cancelOrder.setOnClickListener(view -> toRefundDetail());
    }

    private void showCheckRefund() {
        btn_cancelOrder.setVisibility(View.VISIBLE);
        btn_cancelOrder.setText("查看退款");
        btn_cancelOrder.setOnClickListener(view -> toRefundDetail());
    }


    private void showAgreeRefund() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("同意退款");
        btn_commit.setOnClickListener(view -> agreeRefund());
    }

    private void showReceiveOrders() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("确认收货");
        btn_commit.setOnClickListener(view -> receiveOrder());
    }

    private void hideCommitButton() {
        btn_commit.setEnabled(false);
        btn_selectAddress.setVisibility(View.GONE);
        btn_cancelOrder.setVisibility(View.GONE);
    }

    /**
     * Creates a new selector on each click and registers this activity as its listener, so
     * selections fill the three fields through onItemSelect.
     */
    private void showSelectAddress() {
        btn_selectAddress.setVisibility(View.VISIBLE);
        btn_selectAddress.setText("选择地址");
        btn_selectAddress.setOnClickListener(view -> {

            OrderReceiveInfoSelector selector = OrderReceiveInfoSelector.newInstance();
            selector.show(getSupportFragmentManager(), "");
            selector.setListener(this);

        });

    }

    private void showOrderSend() {
        btn_commit.setVisibility(View.VISIBLE);
        btn_commit.setText("发货");
        btn_commit.setOnClickListener(view -> orderSend());
    }

    /**
     * Opens the details screen directly with the cached topic; without one, it fetches the topic
     * and opens the screen asynchronously from getFullTopic.
     */
    private void toTopicDetail() {
        if (topic != null) {
            startActivity(new Intent(OrderDetailActivity.this, TopicDetailsActivity.class)
                    .putExtra("topic", topic));

        } else {
            getFullTopic(order.gettId());
        }
    }

    /**
     * Making the fields non-focusable keeps them as read-only display of the receive info once
     * payment has happened, while their text stays visible.
     */
    private void setEditViewLoseFocus() {
        et_contact.setFocusable(false);
        et_phone.setFocusable(false);
        et_address.setFocusable(false);

    }

    /**
     * The deadline is formatted as yyyy-MM-dd HH:mm and followed by a note about the deposit
     * deduction for unpaid orders.
     */
    private void showPayExpiryLayout() {
        rl_expiryTime.setVisibility(View.VISIBLE);
        tv_expiryTime.setText(DateUtils.dateToString(order.getExpiryDate(), "yyyy-MM-dd HH:mm")
                + "，到期未支付将自动扣除保证金");

    }

    private void showReceiveExpiryLayout() {
        rl_expiryTime.setVisibility(View.VISIBLE);
        tv_expiryTime.setText(DateUtils.dateToString(order.getExpiryDate(), "yyyy-MM-dd HH:mm")
                + "，到期将会自动收货");
    }


    /**
     * When offline it shows a toast and sends nothing. On success it swaps in the server's copy of
     * the order and re-renders. Server errors and failures are only logged, so the screen keeps
     * the old order.
     */
    private void syncOrderData(String orderId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(ProgressBar.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .syncOrderData(orderId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());

                                return;
                            }


                            Log.d(TAG, "onResponse: 同步订单信息完成");
                            JSONObject data = (JSONObject) body.getData();
                            if (data == null) {
                                return;
                            }

                            // Replaces the whole order object, so any local edits to the old
                            // object, such as receive info set in payOrder, are dropped in favour
                            // of the server's values.
                            order = data.toJavaObject(Orders.class);
                            // Reattaches the cached topic so toTopicDetail can keep opening
                            // details without a network fetch.
                            order.setTopic(topic);
                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();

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
     * Validates contact, then phone, then address, and stops at the first empty field with a
     * toast. It then stores the triple in the user's saved list when it is new, and opens the
     * payment password prompt whose callback leads to payOrder.
     */
    private void preparePay() {
        if (TextUtils.isEmpty(et_contact.getText())) {
            showToast("联系人不能为空");
            return;
        }
        contact = et_contact.getText().toString();

        if (TextUtils.isEmpty(et_phone.getText())) {
            showToast("联系电话不能为空");
            return;
        }
        phone = et_phone.getText().toString();

        if (TextUtils.isEmpty(et_address.getText())) {
            showToast("收获地址不能为空");
            return;
        }
        address = et_address.getText().toString();

        List<OrderReceiveInfo> orderReceiveInfoList = UserProfileManager.getInstance()
                .getLoginUserInfo()
                .getOrderReceiveInfoList();
        // A missing list becomes a new empty one, so the first address the user pays with can
        // still be saved.
        if (orderReceiveInfoList == null) {
            orderReceiveInfoList = new ArrayList<>();
        }
        boolean isAdd = true;
        // An entry matches only when all three fields are equal. For example, the same contact and
        // phone with a different address leaves isAdd true and adds a new entry.
        for (int i = orderReceiveInfoList.size() - 1; i >= 0; i--) {
            OrderReceiveInfo orderReceiveInfo = orderReceiveInfoList.get(i);
            if (orderReceiveInfo.getContact().equals(contact)
                    && orderReceiveInfo.getPhone().equals(phone)
                    && orderReceiveInfo.getAddress().equals(address)) {
                isAdd = false;
                break;
            }
        }

        if (isAdd) {
            orderReceiveInfoList.add(new OrderReceiveInfo(contact,
                    phone,
                    address));

            // The updated list is saved to the profile only when an entry was added, so an
            // existing match causes no write.
            UserProfileManager.getInstance().setOrderReceiveInfoList(orderReceiveInfoList);

        }


        // The amount is passed as a double, and the password the user enters is forwarded
        // unchanged to payOrder.
        new PayUtils(order.getAmount().doubleValue(), this, password -> {
            payOrder(password);
        });
    }

    /**
     * The confirmation warns that a buyer cancellation forfeits the deposit. For a seller this
     * method does nothing, although showCancelOrder already routes sellers elsewhere.
     */
    private void prepareCancelOrder() {
        if (!isSeller) {
            ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "买方主动取消订单会扣除订单保证金予卖方，确定取消订单吗", true);
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    cancelOrder();
                }
            });

            dialog.show();
        }

    }


    /**
     * Used by sellers directly and by buyers after confirmation. The new local status is chosen
     * from isSeller, because the server reply carries no status that the code reads.
     */
    private void cancelOrder() {

        progressBar.setVisibility(ProgressBar.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .cancelOrder(order.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                // ORDER_INVALID or ORDER_STATUS_ERROR means the local copy is out
                                // of date, so the order is re-synced; any other code only shows
                                // the busy message.
                                switch (body.getCode()) {
                                    case Constant.ORDER_INVALID:
                                    case Constant.ORDER_STATUS_ERROR:
                                        showToast("当前订单状态已过时，正在同步最新订单状态");
                                        syncOrderData(order.getId());
                                        break;
                                    default:
                                        showToast(getString(R.string.system_busy));
                                        break;
                                }


                                return;
                            }
                            showToast(btn_cancelOrder, "取消订单完成");
                            if (isSeller) {
                                order.setStatus(Constant.ORDER_STATUS_SELLER_CANCELLED);
                            } else {
                                order.setStatus(Constant.ORDER_STATUS_BUYER_CANCELLED);
                            }

                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();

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
     * Seller cancellation of an already paid order. Its error handling matches cancelOrder, but on
     * success it moves to SELLER_CANCEL_ON_PAID, whose text says the amount went back to the
     * buyer.
     */
    private void cancelPaidOrder() {

        progressBar.setVisibility(ProgressBar.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .cancelPaidOrder(order.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                switch (body.getCode()) {
                                    case Constant.ORDER_INVALID:
                                    case Constant.ORDER_STATUS_ERROR:
                                        showToast("当前订单状态已过时，正在同步最新订单状态");
                                        syncOrderData(order.getId());
                                        break;
                                    default:
                                        showToast(getString(R.string.system_busy));
                                        break;
                                }


                                return;
                            }
                            showToast(btn_cancelOrder, "取消订单完成");
                            order.setStatus(Constant.ORDER_STATUS_SELLER_CANCEL_ON_PAID);

                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();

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
     * RefundActivity receives the current order and returns the updated one, which
     * onActivityResult applies.
     */
    private void toRefundDetail() {
        startActivityForResult(new Intent(this, RefundActivity.class)
                .putExtra("EXTRA_INFO_ORDER", order), REQUEST_CODE_REFUND);
    }

    /**
     * The receive info is written onto the local order before the request, so a successful
     * re-render shows it. The request itself carries only the order id, the three receive fields
     * and the password, under the keys order and payPassword.
     */
    private void payOrder(String payPassword) {

        progressBar.setVisibility(View.VISIBLE);

        Map<String, Object> requestBody = new HashMap<>();

        order.setContact(contact);
        order.setPhone(phone);
        order.setAddress(address);

        Orders order_new = new Orders();
        order_new.setId(order.getId());
        order_new.setContact(contact);
        order_new.setPhone(phone);
        order_new.setAddress(address);

        requestBody.put("order", order_new);
        requestBody.put("payPassword", payPassword);

        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .payOrder(requestBody)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                // Password and balance problems only show a message. ORDER_INVALID
                                // also re-syncs because the order was cancelled or expired
                                // elsewhere, and every other code falls through to the busy
                                // message.
                                switch (body.getCode()) {
                                    case Constant.NO_PAY_PASSWORD:
                                        showToast("没有支付密码");
                                        break;
                                    case Constant.NEED_SETUP_PAY_PASSWORD_BEFORE:
                                        showToast("还没有设置支付密码");
                                        break;
                                    case Constant.PAY_PASSWORD_ERROR:
                                        showToast(getString(R.string.pay_password_error));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(getString(R.string.balance_not_enough));
                                        break;
                                    case Constant.ORDER_INVALID:
                                        showToast("订单已经取消或者过期");
                                        syncOrderData(order.getId());
                                        break;
                                    case Constant.GET_LOCK_FAIL:
                                    case Constant.UNKNOWN_ERROR:
                                    default:
                                        showToast(getString(R.string.system_busy));
                                        break;
                                }


                                return;
                            }

                            JSONObject data = (JSONObject) body.getData();
                            Log.d(TAG, "onResponse: 支付完成" + data.toJSONString());

                            showToast("支付完成");

                            // Sets both status fields locally so the re-render shows the seller's
                            // ship button and the buyer's refund button, and so showSendStatus has
                            // a value to read later.
                            order.setStatus(Constant.ORDER_STATUS_PAID);
                            order.setSendStatus(Constant.ORDER_SEND_STATUS_WAIT_SEND);
                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();


                            // The new balance from the response is stored in the profile; the
                            // deposit is stored only when the response contains that key.
                            double balance = data.getDouble("balance");
                            UserProfileManager.getInstance().setUserBalance(balance);

                            if (data.containsKey("deposit")) {
                                double deposit = data.getDouble("deposit");
                                UserProfileManager.getInstance().setDeposit(deposit);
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


    private void onOderRefund() {

    }

    /**
     * Both shipping and viewing shipping details open this screen with the current order; the
     * result comes back through REQUEST_CODE_ORDER_SEND.
     */
    private void orderSend() {
        startActivityForResult(new Intent(this, OrderSendActivity.class)
                .putExtra("EXTRA_INFO_ORDER", order), REQUEST_CODE_ORDER_SEND);

    }

    /**
     * Sends the whole local order. Any server error shows only the busy message, and on success
     * the status is set to 2 and the screen re-rendered.
     */
    private void receiveOrder() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .receive(order)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                showToast(getString(R.string.system_busy));

                                return;
                            }

                            showToast(btn_cancelOrder, "订单确认收货完成");

                            order.setStatus(2);
                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();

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
     * Seller agreement to a refund. Any server error shows the busy message, and on success the
     * local status becomes REFUND_COMPLETED.
     */
    private void agreeRefund() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(OrderService.class)
                .agreeRefund(order)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                showToast(getString(R.string.system_busy));
                                return;
                            }


                            showToast(btn_cancelOrder, "同意退款完成");

                            order.setStatus(Constant.ORDER_STATUS_REFUND_COMPLETED);
                            setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                            setViewAndEvent();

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
     * Fetches a topic by id for toTopicDetail. Server errors and empty data return silently, and
     * transport failures are only logged.
     */
    private void getFullTopic(String topicId) {
        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .get(topicId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                return;
                            }

                            Log.d(TAG, "onResponse: 获取完成topic 完成");
                            JSONObject data = (JSONObject) body.getData();
                            if (data == null) {
                                return;
                            }

                            // This local variable shadows the field, so the fetched topic is not
                            // cached and the next tap without a topic fetches again.
                            Topic_1 topic = data.toJavaObject(Topic_1.class);

                            startActivity(new Intent(OrderDetailActivity.this, TopicDetailsActivity.class)
                                    .putExtra("topic", topic));


                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });

    }

    /**
     * Sends a User carrying only the remaining list to updateUserInfo. The outcome is only logged,
     * and neither the fields on screen nor the locally stored list are changed here.
     */
    @Override
    public void onItemDelete(List<OrderReceiveInfo> orderReceiveInfoList) {
        User user = new User();
        user.setOrderReceiveInfoList(orderReceiveInfoList);

        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .updateUserInfo(user)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        CommonResult body = response.body();

                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "onResponse: " + body.getErrMsg());
                                return;
                            }
                            Log.d(TAG, "onResponse: 更新订单接收信息完成");

                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });


    }

    /**
     * Overwrites the three fields with the picked entry; nothing is saved until preparePay runs.
     */
    @Override
    public void onItemSelect(OrderReceiveInfo orderReceiveInfo) {
        et_contact.setText(orderReceiveInfo.getContact());
        et_phone.setText(orderReceiveInfo.getPhone());
        et_address.setText(orderReceiveInfo.getAddress());
    }


    /**
     * Cancelled or failed child screens change nothing. Both handled request codes expect the
     * updated order under EXTRA_INFO_ORDER, apply it here and pass it on to this screen's own
     * caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_REFUND:
            case REQUEST_CODE_ORDER_SEND:
                order = data.getParcelableExtra("EXTRA_INFO_ORDER");
                setViewAndEvent();

                setResult(RESULT_OK, new Intent().putExtra("EXTRA_INFO_ORDER", order));
                break;
        }
    }
}

/*
 * Presents a bottom sheet for bidding on a topic, showing its title, increment, current price and
 * deposit, a paged list of earlier offers, a countdown, and an amount field whose validity gates
 * the offer button. When a topic is given, init starts the countdown, builds the list and refresh
 * layout, and enables input only for users who do not own the topic. Tapping the offer button runs
 * PayUtils, and the password it supplies goes to offerToTopic, whose success updates the price,
 * the next minimum and the list before notifying the listener. loadData and the refresh callbacks
 * share page, hasNextPage and ordersList.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.OfferRecordAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.MaterialFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfferDialogV1 extends BottomSheetDialog implements CountDownView.InteractionListener {

    private static final String TAG = "OfferDialogV1";
    @BindView(R.id.rv_offer_list)
    RecyclerView rv_offerList;

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    private List<Orders> ordersList = new ArrayList<>();

    private OfferRecordAdapter offerRecordAdapter;

    @BindView(R.id.left_layout)
    View leftLayout;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_bind_increment)
    TextView tv_bidIncrement;

    @BindView(R.id.tv_current_price)
    TextView tv_currentPrice;

    @BindView(R.id.tv_deposit)
    TextView tv_deposit;

    @BindView(R.id.et_offer_amount)
    EditText et_offerAmount;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.btn_offer)
    Button btn_offer;

    @BindView(R.id.count_down_view)
    CountDownView countdownView;

    @BindView(R.id.tv_popup_msg)
    TextView mTvPopupMsg;

    private Context context;

    private Topic_1 topic;

    /**
     * Next page to request. loadData advances it after each successful load, and refreshData
     * resets it to 1.
     */
    private int page = 1;

    /**
     * Set by onCountDownStop; once true, inputRight no longer re-enables the offer button.
     */
    private boolean isAuctionEnd;

    /**
     * Stays null when the logged-in user owns the topic, because initTextChangedListener is then
     * skipped; loadData checks for that before raising the minimum.
     */
    private MoneyInputCheck moneyInputCheck;

    private InteractionListener listener;

    /**
     * Taken from the latest page response; onLoadingMore fetches another page only while it is
     * true.
     */
    private boolean hasNextPage;

    /**
     * This constructor never calls init, so it sets up no layout, views or listeners.
     */
    public OfferDialogV1(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public OfferDialogV1(@NonNull Context context, Topic_1 topic, InteractionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.topic = topic;
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.layout_offer_dialog);

        // Binding must follow setContentView, since the views come from that layout; the
        // design_bottom_sheet container that addScrollListener looks up is also created by
        // setContentView.
        ButterKnife.bind(this);
        addScrollListener();
        // Without a topic, the rest of the setup is skipped, so no adapter, no loading and no
        // offer handler are set up.
        if (topic == null) return;

        countdownView.init(topic.getStartTime(), topic.getStopTime(), this);

        tv_bidIncrement.setText(Utils.moneyFormat(topic.getBidIncrement()));
        tv_title.setText(topic.getTitle());
        tv_currentPrice.setText(Utils.moneyFormat(topic.getPrice()));
        tv_deposit.setText(Utils.moneyFormat(topic.getDeposit()));

        offerRecordAdapter = new OfferRecordAdapter(context, ordersList);
        rv_offerList.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rv_offerList.setAdapter(offerRecordAdapter);


        initRefreshLayout();

        // The topic's owner cannot type an amount: the field is disabled and no validator is
        // created.
        if (topic.getuId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
            et_offerAmount.setEnabled(false);
        } else {
            initTextChangedListener();
        }
        loadData(true, false);
        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a PayUtils with the deposit. The bid is sent only when its
                // listener delivers a password, which may be null.
                new PayUtils(topic.getDeposit(), context, new PayUtils.InteractionListener() {
                    @Override
                    public void onPrepareComplete(String password) {
                        offerToTopic(password);
                    }
                });
            }
        });

        leftLayout.setOnClickListener(view -> OfferDialogV1.this.dismiss());


    }

    private void offerToTopic(String password) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // Double.valueOf throws NumberFormatException on empty or non-numeric text.
        double offerAmount = Double.valueOf(et_offerAmount.getText().toString());
        Orders orders = new Orders();
        orders.setAmount(offerAmount);
        orders.settId(topic.getId());
        Map<String, Object> map = new HashMap<>();
        // The pay password is sent only when PayUtils supplied one; the orders object always goes
        // under "orders".
        if (password != null) {
            map.put("payPassword", password);
        }
        map.put("orders", orders);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .offerToTopic(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // A non-2xx reply or an empty body is dropped without any message to the user.
                if (!response.isSuccessful() || result == null) return;
                if (result.isError()) {
                    // Known error codes become snackbars, and a too-low amount also reloads page 1
                    // so the shown price catches up. Any other code is only logged.
                    switch (result.getCode()) {
                        case Constant.BALANCE_NOT_ENOUGH:
                            showToast(btn_offer, context.getString(R.string.balance_not_enough));
                            break;
                        case Constant.UNKNOWN_ERROR:
                            showToast(btn_offer, context.getString(R.string.system_busy));
                            break;
                        case Constant.PAY_PASSWORD_ERROR:
                            showToast(btn_offer, context.getString(R.string.pay_password_error));
                            break;
                        case Constant.OFFER_BUSY:
                            showToast(btn_offer, context.getString(R.string.system_busy));
                            break;
                        case Constant.OFFER_ERROR_AMOUNT_LOWER:
                            showToast(tv_title, context.getString(R.string.offer_amount_lower));
                            refreshData();
                            break;
                    }
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                } else {
                    Log.d(TAG, "onResponse: 出价完成");
                    JSONObject jsonObject = (JSONObject) result.getData();
                    et_offerAmount.setText("");
                    if (jsonObject.containsKey("deposit")) {
                        Double deposit = jsonObject.getDouble("deposit");
                        UserProfileManager.getInstance().setDeposit(deposit);
                    }
                    Integer offerCount = jsonObject.getInteger("offerCount");
                    tv_currentPrice.setText(Utils.moneyFormat(offerAmount));
                    // The next allowed minimum is this offer plus one increment: an offer of 1000
                    // with an increment of 100 makes 1100 the smallest accepted amount.
                    moneyInputCheck.setMoreThan(offerAmount + topic.getBidIncrement());
                    User user = UserProfileManager.getInstance().getLoginUserInfo();
                    orders.setUser(user);
                    orders.setOfferCount(offerCount);
                    orders.setCreated(new Date());
                    orders.setStatus(0);
                    // An offerCount of 1 is handled as this user's first offer, and a new row goes
                    // on top. Any other count searches the loaded rows for the user's earlier
                    // offer, reuses its id and moves it to the top.
                    if (offerCount != 1) {
                        for (int i = 0; i < ordersList.size(); i++) {
                            Orders o = ordersList.get(i);
                            if (o.getUser().getuId().equals(user.getuId())) {
                                orders.setId(o.getId());

                                // A single row is replaced in place. Otherwise the row is taken
                                // out at i and put back at index 0, for example from index 3 to 0,
                                // with the rows before it shifting down one. notifyItemChanged
                                // follows the move so the moved row shows the new amount.
                                if (ordersList.size() == 1) {
                                    ordersList.remove(0);
                                    ordersList.add(orders);
                                    offerRecordAdapter.notifyItemChanged(0);
                                    break;
                                }

                                ordersList.remove(i);
                                ordersList.add(0, orders);
                                offerRecordAdapter.notifyItemMoved(i, 0);
                                offerRecordAdapter.notifyItemChanged(0);
                                break;
                            }
                        }
                    } else {
                        if (ordersList.size() == 0) {
                            ordersList.add(orders);
                            offerRecordAdapter.notifyItemInserted(0);
                        } else {
                            ordersList.add(0, orders);
                            offerRecordAdapter.notifyItemInserted(0);
                        }

                    }
                    // The listener hears about success only after the price, minimum and list have
                    // been updated.
                    if (listener != null) {
                        listener.onOfferSuccess(offerAmount);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures are only logged, and the entered amount is kept.
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void refreshData() {
        // Going back to page 1 plus isRefresh makes loadData replace the list instead of
        // appending. A no-more-data footer is replaced by a normal one.
        page = 1;
        if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
            refreshLayout.setFooterView(new MaterialFooter<>(context));
        }
        loadData(false, true);
    }

    private void initRefreshLayout() {
        // Pulling down reloads from page 1. Pulling up loads the next page only while hasNextPage
        // is true, and otherwise just ends the loading animation.
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                refreshData();
            }

            @Override
            public void onLoadingMore() {
                if (hasNextPage)
                    loadData(false, false);
                else
                    refreshLayout.refreshComplete();
            }
        });
    }

    private void initTextChangedListener() {
        // The validator starts at current price plus increment, so a price of 500 with an
        // increment of 50 gives 550. Errors and empty input disable the button; valid input
        // enables it unless the auction has ended.
        moneyInputCheck = new MoneyInputCheck(getContext(), topic.getPrice() + topic.getBidIncrement(), new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String errMsg) {
                showPopupWindow(errMsg);
                btn_offer.setEnabled(false);
            }

            @Override
            public void waitInput() {
                btn_offer.setEnabled(false);
                hidePopupWindow();
            }

            @Override
            public void inputRight() {
                if (!isAuctionEnd)
                    btn_offer.setEnabled(true);
                hidePopupWindow();
            }
        });
        et_offerAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both text callbacks are forwarded so the validator sees each edit as it happens
                // and again once it is finished.
                moneyInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInputCheck.afterTextChanged(s);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // verticalMargin is a fraction of the screen height, so 40dp is turned into pixels and
        // divided by the height. At density 3, that is 120px, which on a 2400px-tall screen gives
        // 0.05.
        attr.verticalMargin = (float) Utils.dpToPx(40, getContext())
                / getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(attr);
    }

    public void loadData(boolean isFirst, boolean isRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // The first load uses the progress bar rather than a refresh animation, so only later
            // loads need refreshComplete.
            if (!isFirst) refreshLayout.refreshComplete();
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isFirst) progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topic.getId());
        map.put("page", page);
        // Offers are requested ten at a time.
        map.put("size", 10);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .queryTopicOffer(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFirst) progressBar.setVisibility(View.GONE);
                else refreshLayout.refreshComplete();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) return;
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                } else {
                    JSONObject data = (JSONObject) result.getData();
                    hasNextPage = data.getBoolean("hasNextPage");
                    // The no-more-data footer is swapped in after two seconds; refreshData swaps a
                    // normal footer back.
                    if (!hasNextPage) {
                        refreshLayout.postDelayed(() ->
                                refreshLayout.setFooterView(new NoMoreDataFooter(context)), 2000);
                    }
                    List<Orders> orders = data.getJSONArray("list").toJavaList(Orders.class);

                    //如果为第一次获取或是刷新数据，则获取当前最新出价，更新控件的当前最高出价
                    if (isFirst || isRefresh) {
                        // An empty page leaves the shown price and the minimum unchanged.
                        if (orders != null && orders.size() != 0) {
                            Double price = orders.get(0).getAmount();
                            tv_currentPrice.setText(Utils.numberFormat(price));
                            if (moneyInputCheck != null)
                                moneyInputCheck.setMoreThan(price + topic.getBidIncrement());
                        }
                    }
                    // A refresh replaces the rows and any other load appends them. page advances
                    // only on success, so a failed load retries the same page.
                    if (isRefresh) {
                        ordersList.clear();
                    }
                    ordersList.addAll(orders);
                    offerRecordAdapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirst) progressBar.setVisibility(View.GONE);
                else refreshLayout.refreshComplete();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void addScrollListener() {
        // design_bottom_sheet is the container that BottomSheetDialog wraps the content in, and
        // its behavior drives the callbacks below.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(getDelegate().findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Swiping the sheet away dismisses the dialog, and resetting to collapsed keeps
                // the sheet from reopening hidden on the next show.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    OfferDialogV1.this.dismiss();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // leftLayout is shown only at an offset of exactly 1, meaning fully expanded; any
                // partial drag hides it again.
                if (slideOffset == 1) {
                    leftLayout.setVisibility(View.VISIBLE);

                } else {
                    leftLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public void onCountDownStop() {
        // The flag stops a later inputRight from re-enabling the button after the input and button
        // are hidden.
        isAuctionEnd = true;
        et_offerAmount.setVisibility(View.GONE);
        btn_offer.setVisibility(View.GONE);

    }

    private void showToast(View v, String str) {
        // Despite the method name, this shows a Snackbar anchored to the given view.
        Snackbar.make(v, str, Snackbar.LENGTH_LONG).show();
    }

    private void showPopupWindow(String msg) {
        mTvPopupMsg.setText(msg);
        mTvPopupMsg.setVisibility(View.VISIBLE);
    }

    private void hidePopupWindow() {
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not jump as
        // errors come and go.
        mTvPopupMsg.setVisibility(View.INVISIBLE);
    }

    public interface InteractionListener {
        void onOfferSuccess(double offerAmount);
    }
}

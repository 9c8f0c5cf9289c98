/*
 * Shows the offer records for one advertisement passed in through the intent, pages them in from
 * the server with pull-to-refresh and load-more, and lets the user place a higher offer. Page
 * loads reset `page` on refresh and advance it on each successful response. They also set the
 * current price and the minimum the input must exceed. A submitted offer goes through `PayUtils`
 * for a pay password, then `doOffer` posts it and moves the user's record to the top of the list.
 * A `Handler`-posted runnable ticks the remaining time in `days`/`hours`/`minutes`/`second` once a
 * second and hides the offer controls once the time runs out.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.huantansheng.easyphotos.utils.Color.ColorUtils;
import com.huantansheng.easyphotos.utils.system.SystemUtils;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.OfferRecordAdapter;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AdvertisementService;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.MaterialFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class AdvertisementActivity extends BaseActivity {
    private static final String TAG = "AdvertisementActivity";

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_live_room_title)
    TextView tv_liveRoomTitle;

    @BindView(R.id.tv_current_price)
    TextView tv_currentPrice;

    @BindView(R.id.et_offer_amount)
    EditText et_offerAmount;

    @BindView(R.id.rv_offer)
    RecyclerView rv_offer;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_start_time)
    TextView tv_startTime;

    @BindView(R.id.tv_count_down)
    TextView tv_countDown;

    @BindView(R.id.tv_second)
    TextView tv_second;

    @BindView(R.id.tv_second_end)
    TextView tv_secondEnd;

    @BindView(R.id.btn_offer)
    Button btn_offer;

    private Advertisement advertisement;

    /**
     * Backing list shared with `offerRecordAdapter`; it is mutated in place and the adapter is
     * notified afterwards, so it must never be replaced by a new list.
     */
    private List<Orders> ordersList = new ArrayList<>();
    private OfferRecordAdapter offerRecordAdapter;
    /**
     * `page` is the next page to request. It starts at 1, is reset to 1 by `refreshData`, and is
     * incremented only after a successful response, so a failed request retries the same page.
     */
    private int page = 1, size = 10;
    private boolean hasNextPage;

    /**
     * Message code that the deprecated `countDown` timer sends to `handler` on each tick.
     */
    private final static int REFRESH_COUNT_DOWN = 0x00000001;

    private Handler handler;

    /**
     * Self-reposting countdown tick; it reschedules itself every 1000 ms until `isAuctionEnd`
     * becomes true.
     */
    private Runnable runnable;

    /**
     * Cached countdown text built by `generateCountDown`; the tick runnable shows it after the
     * slide-out animation finishes.
     */
    private String countDown;

    private MoneyInputCheck moneyInputCheck;

    /**
     * Remaining time split into units, filled by `computeAuctionEndDate` and decremented one
     * second per tick with borrowing from the larger units.
     */
    private long days, hours, minutes, second;

    /**
     * Once true, the tick stops reposting, `inputRight` no longer enables the offer button, and
     * the offer controls are hidden.
     */
    private boolean isAuctionEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        // A white dark-primary colour would hide light status-bar icons, so the status bar is
        // switched to dark icons in that case.
        if (ColorUtils.isWhiteColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)))
            SystemUtils.getInstance().setStatusDark(this, true);
        ButterKnife.bind(this);
        // The advertisement supplies the title, the id sent with every request and the initial
        // minimum offer amount; each later use reads it without a null check.
        advertisement = getIntent().getParcelableExtra("advertisement");
        toolbar.setNavigationOnClickListener(__ -> finish());
        tv_liveRoomTitle.setText(advertisement.getTitle());
        rv_offer.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        offerRecordAdapter = new OfferRecordAdapter(this, ordersList);
        rv_offer.setAdapter(offerRecordAdapter);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The second digit slides up out of view over 300 ms. Only when that animation
                // stops is the text swapped and slid back in from below. `second` is decremented
                // synchronously below, so the value shown is already the next one.
                ViewAnimator.animate(tv_second)
                        .translationY(0, -tv_second.getHeight())
                        .duration(300)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                if(isAuctionEnd) {
                                    tv_countDown.setText("竞价已经结束");
                                    tv_second.setVisibility(View.GONE);
                                    tv_secondEnd.setVisibility(View.GONE);
                                } else {
                                    tv_countDown.setText(countDown);
                                    tv_second.setText("" + second);
                                    ViewAnimator.animate(tv_second)
                                            .translationY(tv_second.getHeight(), 0)
                                            .duration(300)
                                            .start();
                                }
                            }
                        })
                        .start();
                // Reposting happens before the decrement below, so the run that sets
                // `isAuctionEnd` still schedules one more run, and that run hides the input and
                // button.
                if(!isAuctionEnd){
                    handler.postDelayed(runnable, 1000);
                } else {
                    et_offerAmount.setVisibility(View.GONE);
                    btn_offer.setVisibility(View.GONE);
                }
                // Borrow from the next larger unit when the seconds underflow. For example, 0 min
                // 0 s with 2 h left becomes 1 h 59 min 59 s. When every unit is zero, the auction
                // is marked ended instead.
                second--;
                if(second < 0) {
                    if(minutes > 0) {
                        minutes--;
                        second = 59;
                        countDown = generateCountDown();
                    } else if(hours > 0) {
                        hours--;
                        second = 59;
                        minutes = 59;
                        countDown = generateCountDown();
                    } else if(days > 0) {
                        days--;
                        second = 59;
                        minutes = 59;
                        hours = 23;
                        countDown = generateCountDown();
                    } else {
                        isAuctionEnd = true;
                    }
                } else {
                    countDown = generateCountDown();
                }
            }
        };
        // The first load shows the progress bar rather than the refresh header. Retrofit delivers
        // the callback on the main thread after `onCreate` returns, by which point
        // `initTextChangedListener` has created `moneyInputCheck`.
        loadData(true, false);
        initTextChangedListener();
        initRefreshLayout();
    }

    /**
     * Puts the screen into the ended state directly, without waiting for the countdown tick to
     * reach zero.
     */
    private void onAuctionStop() {
        isAuctionEnd = true;
        tv_countDown.setText("竞价已经结束");
        tv_secondEnd.setVisibility(View.GONE);
        et_offerAmount.setVisibility(View.GONE);
        btn_offer.setVisibility(View.GONE);
    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                refreshData();
            }

            @Override
            public void onLoadingMore() {
                // With no further page, the load-more gesture is completed immediately so the
                // footer does not keep spinning.
                if (hasNextPage) loadData(false, false);
                else refreshLayout.refreshComplete();
            }
        });
    }


    /**
     * Restarts paging from the first page and restores a normal footer, because a
     * `NoMoreDataFooter` left from an earlier last page would block loading more.
     */
    private void refreshData() {
        page = 1;
        if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
            refreshLayout.setFooterView(new MaterialFooter<>(this));
        }
        // The list is cleared only when the response arrives, so a failed refresh keeps the
        // current records visible.
        loadData(false, true);
    }

    /**
     * `isFirst` selects the progress bar, and otherwise the refresh layout, as the loading
     * indicator to dismiss. `isRefresh` replaces the list instead of appending to it. Without a
     * network, only a non-first load has a refresh animation to stop.
     */
    private void loadData(boolean isFirst, boolean isRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if(!isFirst) refreshLayout.refreshComplete();
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("size", size);
        paramMap.put("advertisementId", advertisement.getId());

        if (isFirst) progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AdvertisementService.class).queryOffer(paramMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (isFirst) progressBar.setVisibility(View.GONE);
                        else refreshLayout.refreshComplete();
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (!result.isError()) {
                                Log.d(TAG, "onResponse: 获取出价信息完成");
                                JSONObject jsonObject = (JSONObject) result.getData();
                                hasNextPage = jsonObject.getBoolean("hasNextPage");
                                // The no-more-data footer is swapped in after 2000 ms, which gives
                                // the current load-more animation time to finish first.
                                if(!hasNextPage) refreshLayout.postDelayed(() ->
                                        refreshLayout
                                        .setFooterView(new NoMoreDataFooter(AdvertisementActivity.this)), 2000);
                                List<Orders> orders = jsonObject.getJSONArray("list").toJavaList(Orders.class);
                                // Only a first load or a refresh updates the price, and only when
                                // it returns at least one record. The first record's amount
                                // becomes the displayed current price and the floor that new
                                // offers must exceed.
                                if((isFirst || isRefresh) && !(orders == null || orders.size() == 0)) {
                                    Double amount = orders.get(0).getAmount();
                                    tv_currentPrice.setText(Utils.numberFormat(amount));
                                    // Raising the floor alone does not revalidate text that is
                                    // already typed. Resetting the same text below fires the
                                    // `TextWatcher` so that `MoneyInputCheck` rechecks the input
                                    // against the new floor.
                                    moneyInputCheck.setMoreThan(amount);
                                    Editable editable = et_offerAmount.getText();  // 强制检查
                                    et_offerAmount.setText(editable.toString());
                                }
                                // Appending without clearing is what makes load-more accumulate
                                // pages; a refresh starts again from page 1 and so must drop the
                                // old rows.
                                if (isRefresh) ordersList.clear();
                                ordersList.addAll(orders);
                                offerRecordAdapter.notifyDataSetChanged();
                                page++;
                            } else
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                        } else
                            Log.e(TAG, "onResponse: " + response.message());
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (isFirst) progressBar.setVisibility(View.GONE);
                        else refreshLayout.refreshComplete();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Routes every edit of the amount field through `MoneyInputCheck`. Its callbacks drive the
     * button state: an error or incomplete input disables it, and valid input enables it only
     * while the auction is running. The advertisement's own amount is the floor until offer data
     * arrives.
     */
    private void initTextChangedListener() {
        moneyInputCheck = new MoneyInputCheck(this, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                et_offerAmount.setError(message);
                btn_offer.setEnabled(false);
            }

            @Override
            public void waitInput() {
                btn_offer.setEnabled(false);
            }

            @Override
            public void inputRight() {
                if(!isAuctionEnd)
                    btn_offer.setEnabled(true);
            }
        });
        moneyInputCheck.setMoreThan(advertisement.getAmount());
        et_offerAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moneyInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInputCheck.afterTextChanged(s);
            }
        });
    }

    /**
     * Parses the field as a double and hands the amount to `PayUtils` with a callback. That
     * callback receives a pay password and continues in `doOffer`.
     */
    @OnClick(R.id.btn_offer)
    public void offer() {
        hideSoftKeyboard();
        double offerAmount = Double.valueOf(et_offerAmount.getText().toString());
        new PayUtils(offerAmount, this, (payPassword -> doOffer(offerAmount, payPassword)));
    }

    /**
     * Sends the offer together with the pay password; the password is left out of the request map
     * when it is null. On success, the returned deposit is stored, the offered amount becomes both
     * the current price and the new input floor, and the local record is stamped with the current
     * user, offer count and time before being placed in the list.
     */
    private void doOffer(double offerAmount, String payPassword) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Orders orders = new Orders();
        orders.setaId(advertisement.getId());
        orders.setAmount(offerAmount);
        Map<String, Object> paramMap = new HashMap<>();
        if (payPassword != null)
            paramMap.put("payPassword", payPassword);
        paramMap.put("orders", orders);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(AdvertisementService.class)
                .offerToAdvertisement(paramMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // The progress bar is set to INVISIBLE here rather than GONE, unlike in
                        // `loadData`.
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (!result.isError()) {
                                Log.d(TAG, "onResponse: 出价完成");
                                et_offerAmount.setText("");
                                JSONObject jsonObject = (JSONObject) result.getData();
                                Double deposit = jsonObject.getDouble("deposit");
                                Integer offerCount = jsonObject.getInteger("offerCount");

                                UserProfileManager.getInstance().setDeposit(deposit);
                                tv_currentPrice.setText(Utils.moneyFormat(offerAmount));
                                moneyInputCheck.setMoreThan(offerAmount);

                                User currentUser = UserProfileManager.getInstance().getLoginUserInfo();
                                orders.setUser(currentUser);
                                orders.setOfferCount(offerCount);
                                orders.setCreated(new Date());

                                if (ordersList.size() == 0) {  // 如果当前的集合数据为空，直接添加
                                    ordersList.add(orders);
                                    offerRecordAdapter.notifyDataSetChanged();
                                } else { // 如果不为空，判断，如果出价次数是1，则是第一次出价，不需要遍历整个列表查找原来的出价
                                    // Returning here skips the search for an earlier record by
                                    // this user, which an offer count of 1 implies does not exist.
                                    if (offerCount == 1) {
                                        ordersList.add(0, orders);
                                        offerRecordAdapter.notifyItemInserted(0);
                                        return;
                                    }
                                    boolean isExist = false;    // 判断原集合中是否存在当前用户的出价
                                    for (int i = 0; i < ordersList.size(); i++) {  // 遍历原集合，先判断是否存在当前用户的出价，
                                        Orders originOrders = ordersList.get(i);
                                        // Records are matched by user id, and the new record
                                        // inherits the existing row's id. The updated record is
                                        // also returned to the calling activity through
                                        // `setResult`.
                                        if (originOrders.getUser().getuId().equals(currentUser.getuId())) {
                                            isExist = true;
                                            orders.setId(originOrders.getId());
                                            setResult(RESULT_OK, new Intent().putExtra("orders", orders));
                                            // 如果长度为1，直接在集合中删除再在集合中插入数据
                                            if (ordersList.size() == 1) {
                                                ordersList.remove(0);
                                                ordersList.add(orders);
                                                offerRecordAdapter.notifyItemChanged(0);
                                            } else {  // 长度大于1，先从集合中删除，再把当前数据插入到最前面
                                                ordersList.remove(i);
                                                ordersList.add(0, orders);
                                                // When the user's row is already at index 0,
                                                // removing it and reinserting it at 0 leaves the
                                                // position unchanged, so only a change notification
                                                // is sent.
                                                if (i != 0)
                                                    offerRecordAdapter.notifyItemMoved(i, 0);
                                                offerRecordAdapter.notifyItemChanged(0);
                                            }
                                            break;
                                        }
                                    }
                                    if (!isExist) { // 如果数据不存在，直接把出价信息插入到列表最前面
                                        ordersList.add(0, orders);
                                        offerRecordAdapter.notifyItemInserted(0);
                                    }
                                }
                            } else {
                                // Both unknown-error and busy codes show the same busy message. A
                                // too-low amount means someone else outbid the user, so the list
                                // is reloaded to show the new price and floor. Any other code is
                                // only logged.
                                switch (result.getCode()) {
                                    case Constant.UNKNOWN_ERROR:
                                        showToast(btn_offer, getString(R.string.system_busy));
                                        break;
                                    case Constant.OFFER_BUSY:
                                        showToast(btn_offer, getString(R.string.system_busy));
                                        break;
                                    case Constant.PAY_PASSWORD_ERROR:
                                        showToast(btn_offer, getString(R.string.pay_password_error));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(btn_offer, getString(R.string.balance_not_enough));
                                        break;
                                    case Constant.OFFER_ERROR_AMOUNT_LOWER:
                                        showToast(btn_offer, getString(R.string.offer_amount_lower));
                                        refreshData();
                                        break;
                                }
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(btn_offer, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Splits a millisecond duration into whole days, hours, minutes and seconds, dropping leftover
     * milliseconds. For example, 90,061,000 ms gives 1 day, remainder 3,661,000, then 1 hour,
     * remainder 61,000, then 1 minute and 1 second.
     */
    private void computeAuctionEndDate(long auctionEndTime) {
        days = auctionEndTime / (1000 * 60 * 60 * 24);
        hours = (auctionEndTime - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        minutes = (auctionEndTime - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
        second = (auctionEndTime - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)) - (minutes * (1000 * 60))) / 1000;
    }

    /**
     * Leading units that are zero are dropped, but seconds are never included. For example, 0
     * days, 0 hours and 5 minutes produces only the minutes part, while 1 day, 0 hours and 5
     * minutes keeps the zero hours.
     */
    private String generateCountDown() {
        if (days != 0) {
            return "还有" + days + "天" + hours + "小时" + minutes + "分";
        } else if (hours != 0) {
            return "还有" + hours + "小时" + minutes + "分";
        } else {
            return "还有" + minutes + "分";
        }
    }

    /**
     * Timer-based variant of the countdown; it runs on the timer's background thread and signals
     * `handler` on every tick. The end text is checked before the decrement, so the timer is
     * cancelled on the tick after the one that sets that text.
     */
    @Deprecated
    private void countDown() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(REFRESH_COUNT_DOWN);
                if(countDown.equals("竞价结束"))
                    timer.cancel();
                second--;
                if(second == -1) {
                    if(minutes > 0) {
                        minutes--;
                        second = 59;
                        countDown = generateCountDown();
                    } else if(hours > 0) {
                        hours--;
                        second = 59;
                        minutes = 59;
                        countDown = generateCountDown();
                    } else if(days > 0) {
                        days--;
                        second = 59;
                        minutes = 59;
                        hours = 23;
                        countDown = generateCountDown();
                    } else {
                        countDown = "竞价结束";
                    }
                } else {
                    countDown = generateCountDown();
                }
            }
        }, 0, 1000);
    }

    /**
     * Rebuilds the cached countdown text from the current unit fields without touching any view.
     */
    void showCountDown() {
        countDown = generateCountDown();
    }

}

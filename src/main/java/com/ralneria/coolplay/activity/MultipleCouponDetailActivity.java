/*
 * Shows a multi-recipient coupon: a header with the sender, greeting, amount and status, and a
 * paged list of who received shares. The coupon comes from the intent, either a parent coupon or a
 * child share. The parent id is the key for every list request. loadData asks for 10 records per
 * page, and the page field tracks the next page to request. hasNextPage, taken from each reply,
 * decides whether pull-up loads more. A first-page reply can carry a fresh parent coupon, which
 * rebuilds the header. couponList is handed to the adapter once and changed in place, so the
 * adapter always reads the same list.
 */
package com.ralneria.coolplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MultipleCouponReceiverItemAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.MaterialFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultipleCouponDetailActivity extends BaseActivity {
    private static final String TAG = "MultipleCouponDetailAct";
    private Toolbar toolbar;
    private TextView tvUserName;
    private TextView tvGreeting;
    private TextView tvMoneyStatus;
    private TextView tvMoneyAmount;
    private ImageView ivAvatar;
    private TextView tvMoneyUse;
    private ImageView ivGroupIcon;
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;
    private MultipleCouponReceiverItemAdapter mAdapter;


    /**
     * Never reassigned: the adapter holds this same instance, so clear and addAll in the response
     * handler change what it displays.
     */
    private ArrayList<Coupon> couponList = new ArrayList<>();
    private Coupon parentCoupon;
    private Coupon childCoupon;
    private User targetUser;
    /**
     * Next page to request. It starts at 1, goes up by one after each non-empty reply, and goes
     * back to 1 only when a refresh gets data. Several branches also use "page == 1" to mean that
     * no rows are loaded yet.
     */
    private int page = 1;
    /**
     * Stays false until the first reply, so a pull-up before then only stops the indicator.
     */
    private boolean hasNextPage;
    /**
     * If the intent holds neither coupon this stays null, and loadData returns before sending
     * anything.
     */
    private String parentCouponId;

    /**
     * This launcher supplies only the parent coupon, so childCoupon is null and the "you received"
     * line stays hidden.
     */
    public static void startActivity(Context context, Coupon parentCoupon) {
        context.startActivity(new Intent(context, MultipleCouponDetailActivity.class)
                .putExtra("EXTRA_INFO_COUPON", parentCoupon));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_multiple_coupon_detail_layout);
        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        parentCoupon = getIntent().getParcelableExtra("EXTRA_INFO_COUPON");
        childCoupon = getIntent().getParcelableExtra("EXTRA_INFO_CHILD_COUPON");
        // The parent coupon takes precedence. A child share leads to the same record list through
        // its parent id, and its own amount is shown later in the header.
        if (parentCoupon != null) {
            targetUser = parentCoupon.getTargetUser();
            parentCouponId = parentCoupon.getId();
        } else if (childCoupon != null) {
            targetUser = childCoupon.getTargetUser();
            parentCouponId = childCoupon.getParentId();
        }
        RecyclerView recyclerView = findViewById(R.id.money_detail_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultipleCouponReceiverItemAdapter(this, couponList);
        recyclerView.setAdapter(mAdapter);
        // Order matters: initView finds refreshLayout and progressBar, which initRefreshLayout and
        // loadData use. targetUser must already be set here for initView to fill in the name and
        // avatar.
        initView();
        initRefreshLayout();
        loadData(true, false);
    }
    @Override
    protected void setStatusDark() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        tvUserName = (TextView) findViewById(R.id.tv_money_sender);
        tvGreeting = (TextView) findViewById(R.id.tv_greeting);
        tvMoneyStatus = (TextView) findViewById(R.id.tv_money_status);
        tvMoneyAmount = (TextView) findViewById(R.id.tv_money_amount);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvMoneyUse = (TextView) findViewById(R.id.tv_money_use);
        ivGroupIcon = (ImageView) findViewById(R.id.iv_group_random);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        refreshLayout = (MaterialSmoothRefreshLayout) findViewById(R.id.refresh_layout);
        if (targetUser != null) {
            tvUserName.setText(targetUser.getUsername());
            GlideLoadUtils.glideLoad(this, targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
        }
    }

    private void initRefreshLayout() {
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refresh requests page 1 and puts back a normal footer if the no-more-data
                // footer was installed. Old rows stay visible until a non-empty response clears
                // and replaces them.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(MultipleCouponDetailActivity.this));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // Without a next page, no request is made; refreshComplete just stops the
                // load-more animation.
                if (hasNextPage) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private void loadData(final boolean isFirst, final boolean isRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // The first load shows the progress bar instead of the refresh indicator, so only
            // later loads have an indicator to stop. The toast is shown in every case.
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (parentCouponId == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        final int requestPage = isRefresh ? 1 : page;
        map.put("page", requestPage);
        map.put("size", 10);
        map.put("couponId", parentCouponId);
        // Each load clears exactly one busy indicator in both callbacks: the progress bar for the
        // first load, refreshComplete for refresh and load-more.
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(CouponService.class).getMultipleCouponReceivedRecord(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "获取红包记录出错：" + result.getErrMsg());
                                showToast(getString(R.string.system_busy));
                                // The error view replaces the list only when nothing has been
                                // loaded yet. With rows already shown, a failed load-more keeps
                                // them and shows only the toast.
                                if (page == 1) {
                                    mAdapter.showErrorView();
                                }
                            } else {
                                JSONObject data = (JSONObject) result.getData();
                                // Only page-1 replies rebuild the header, replacing the coupon
                                // from the intent with the server's copy, so amounts and status
                                // are current after the first load and after each refresh.
                                if (requestPage == 1 && data.containsKey("parentCoupon")) {
                                    parentCoupon = data.getObject("parentCoupon", Coupon.class);
                                    setHeaderViews();
                                }
                                JSONObject pageInfo = data.getJSONObject("pageInfo");
                                Log.d(TAG, "onResponse: " + pageInfo.toString());
                                pageInfo.getInteger("total");
                                hasNextPage = pageInfo.getBoolean("hasNextPage");
                                // The no-more-data footer goes in two seconds later. onRefreshing
                                // swaps it back for a MaterialFooter, so loading more works again
                                // after a refresh.
                                if (!hasNextPage) {
                                    refreshLayout.postDelayed(() -> refreshLayout.setFooterView(new NoMoreDataFooter(MultipleCouponDetailActivity.this)), 2000);
                                }
                                List<Coupon> list = pageInfo.getJSONArray("list").toJavaList(Coupon.class);
                                // Example: the first load gets 10 rows, so page becomes 2.
                                // Load-more gets 3 rows, and page becomes 3. A refresh then gets
                                // 10 rows, so the list is cleared, page is set to 1 and then
                                // raised to 2, leaving 10 rows shown.
                                if (list.size() != 0) {
                                    if (isRefresh) {
                                        couponList.clear();
                                        page = 1;
                                    }
                                    couponList.addAll(list);
                                    mAdapter.showNormalView();
                                    page++;
                                } else if (page == 1) {
                                    mAdapter.showNoDataView();
                                }
                            }


                        } else {
                            Log.e(TAG, "获取红包记录出错：" + response.message());
                            showToast(getString(R.string.system_busy));
                            if (page == 1) {
                                mAdapter.showErrorView();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // Same rule as the error branches: a transport failure replaces the list
                        // with the error view only while nothing is loaded.
                        if (page == 1) {
                            mAdapter.showErrorView();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Builds the header from parentCoupon, childCoupon and targetUser. It runs only from a page-1
     * reply, after parentCoupon has been replaced by the server's copy.
     */
    private void setHeaderViews() {
        // 祝福语
        tvGreeting.setText(parentCoupon.getGreeting());
        tvMoneyAmount.setVisibility(View.VISIBLE);
        tvMoneyAmount.setText(String.format("￥%s", Utils.moneyFormat(parentCoupon.getAmount())));
        // The "you received" line appears only when the screen was opened from a child share, and
        // it shows that share's own amount.
        if (childCoupon != null) {
            tvMoneyUse.setVisibility(View.VISIBLE);
            tvMoneyUse.setText("你抢到 ￥"+childCoupon.getAmount() +"，已存入账户余额");
        }else {
            tvMoneyUse.setVisibility(View.INVISIBLE);
        }
        // The random-split icon is shown only for COUPON_TYPE_MULTIPLE_RANDOM; any other type
        // hides it completely.
        if (parentCoupon.getType() != Constant.COUPON_TYPE_MULTIPLE_RANDOM) {
            ivGroupIcon.setVisibility(View.GONE);
        } else {
            ivGroupIcon.setVisibility(View.VISIBLE);
            ivGroupIcon.setBackgroundResource(R.drawable.rp_random_icon);
        }
        // The viewer counts as the sender when the logged-in user id equals the target user's id.
        // Only the sender sees the remaining balance.
        boolean isSender = TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(), targetUser.getuId());
        Integer receivedCount = parentCoupon.getReceivedCount();
        String status = "";
        int couponStatus = parentCoupon.getStatus();
        // Three statuses produce text: receivable, remain-zero and expired. Any other status
        // leaves the status line empty.
        if (couponStatus != Constant.COUPON_STATUS_EXPIRED) {
            if (couponStatus == Constant.COUPON_STATUS_RECEIVABLE) {
                // Remaining shares are total minus received, e.g. total 10 and received 4 gives 6.
                // The sender's text adds the remaining balance as well.
                status = isSender
                        ? String.format(getString(R.string.group_money_available_sender),
                        Utils.numberFormat(receivedCount),
                        Utils.numberFormat(parentCoupon.getTotalCount() - receivedCount),
                        Utils.moneyFormat(parentCoupon.getBalance()))
                        : String.format(getString(R.string.group_money_available_receiver),
                        Utils.numberFormat(receivedCount),
                        Utils.numberFormat(parentCoupon.getTotalCount() - receivedCount));
            } else if (couponStatus == Constant.COUPON_STATUS_REMAIN_ZERO) {
                // When nothing is left, the text gives the total share count and the time between
                // creation and last update, i.e. how long it took to be claimed.
                status = String.format(getString(R.string.group_money_unavailable_rand_sender),
                        parentCoupon.getTotalCount() + "",
                        DateUtils.getTimeSpanWithMillis(parentCoupon.getCreated(), parentCoupon.getUpdated()));
            }
        } else {
            // For an expired coupon, the sender's use line is replaced by a note that the
            // remaining balance went back to their account. This overrides any child-share text
            // set above.
            if (isSender) {
                tvMoneyUse.setVisibility(View.VISIBLE);
                tvMoneyUse.setText(String.format("剩余%s元已返回账户余额",Utils.moneyFormat(parentCoupon.getBalance())));
            }
            status = String.format(getString(R.string.group_money_expired),
                    receivedCount + "",
                    (parentCoupon.getTotalCount() - receivedCount) + "",
                    Utils.moneyFormat(parentCoupon.getBalance()));
        }
        tvMoneyStatus.setText(status);
    }
}

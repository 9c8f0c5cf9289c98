/*
 * Shows the logged-in user's received coupon records as a paged list under a header with the
 * user's name, avatar, record count and total amount. onCreateView inflates the layout, and
 * initViewsAndEvents wires the views, the RecyclerView and the pull-up loader, then requests the
 * first page. loadData sends the page number and a fixed size to CouponService asynchronously. Its
 * callback appends each non-empty page to couponList, which the adapter holds by reference, and
 * then advances the page. The page counter and the hasNextPage flag are shared between the refresh
 * listener and the callback, so each load-more request asks for whatever page the previous
 * response left behind.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.CouponReceivedRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收到的全部钱包
 */
public class CouponReceivedRecordFragment extends BaseFragment {
    private static final String TAG = CouponReceivedRecordFragment.class.getSimpleName();

    /********
     * View
     ******/
    private TextView tvTotalCount;  // 数量
    private TextView tvTotalMoney;  // 金额

    private TextView tvUserName;  // 用户名
    private ImageView ivAvatar;  // 头像

    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;

    private CouponReceivedRecordAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * 1-based number of the page the next request asks for. It is incremented only after a
     * non-empty page is appended, so an empty, failed or error response leaves it unchanged and
     * the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Starts true so the first load-more is allowed to request. Each successful response
     * overwrites it with the server's hasNextPage value.
     */
    private boolean hasNextPage = true;
    /**
     * The adapter is given this same list instance. Records are added and cleared in place, so the
     * adapter keeps seeing them without being handed a new list.
     */
    private List<Coupon> couponList = new ArrayList<>();

    public CouponReceivedRecordFragment() {
    }

    public static CouponReceivedRecordFragment newInstance() {
        return new CouponReceivedRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_received_coupon_record_layout, container, false);
        initViewsAndEvents(rootView);
        return rootView;
    }


    protected void initViewsAndEvents(View rootView) {
        tvUserName = rootView.findViewById(R.id.tv_username);
        tvTotalCount = rootView.findViewById(R.id.tv_received_count);
        tvTotalMoney = rootView.findViewById(R.id.tv_received_money_amount);

        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        progressBar = rootView.findViewById(R.id.progress_bar);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        // Name and avatar are filled only when a logged-in user is available. Otherwise those
        // views keep whatever the layout defines.
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        if (user != null) {
            tvUserName.setText(user.getUsername());
            GlideLoadUtils.glideLoad(getActivity(), user.getAvatar(), ivAvatar);
        }

        // 初始化RecyclerView
        initRecyclerView(rootView);
        // 初始化刷新配置
        initRefreshLayout();
        // 首次加载数据
        loadData(false);
    }

    /**
     * 初始化RecyclerView
     *
     * @param rootView 视图
     */
    private void initRecyclerView(View rootView) {
        RecyclerView recordList = rootView.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter reads couponList directly, so later addAll and clear calls on that list
        // change what it shows.
        mAdapter = new CouponReceivedRecordAdapter(getActivity(), couponList);

        recordList.setLayoutManager(mLayoutManager);
        recordList.setAdapter(mAdapter);
    }

    /**
     * 初始化视图刷新配置
     */
    private void initRefreshLayout() {
        refreshLayout.setNestedScrollingEnabled(false);
        // 禁止Over Scroll
        refreshLayout.setEnableOverScroll(false);
        // 禁止下拉刷新
        refreshLayout.setDisableRefresh(true);
        // 开启上拉加载更多
        refreshLayout.setDisableLoadMore(false);
        // 内容小于指定高度时，上拉加载更多
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);

        // 刷新监听
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Resetting page before calling loadData(true) makes the request fetch page 1. The
                // callback then clears the list before appending, so the shown records are
                // replaced rather than extended.
                page = 1;
                loadData(true);
            }

            @Override
            public void onLoadingMore() {
                // Once a response has reported no further page, the loader is stopped at once
                // without sending a request.
                if (hasNextPage) {
                    loadData(false);
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });

    }

    /**
     * 请求数据
     *
     * @param isRefresh true表示刷新，清空已有数据
     */
    private void loadData(boolean isRefresh) {
        // The network check runs before any indicator is shown. When offline, only the loader is
        // stopped and a toast appears, and page stays as it was.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // Only the first non-refresh load of page 1 uses the full progress bar. Every other load
        // relies on the refresh layout's own loader.
        if (page == 1 && !isRefresh) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // 创建服务
        CouponService us = RetrofitManager.getInstance().createRequest(CouponService.class);
        // 参数
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Each request asks for 10 records per page.
        params.put("size", 10);
        // 创建Call
        Call<CommonResult> call = us.getReceiveCouponRecord(params);
        // 异步请求
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Uses the same condition as the start of loadData, so the indicator that was
                // started is the one that gets stopped. This runs before the result checks, so the
                // early error returns below still clear it.
                if (page == 1 && !isRefresh) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }

                // 结果
                CommonResult result = response.body();
                // HTTP failure or empty body. The error view replaces the list only for page 1, so
                // a failed load-more keeps the records already shown.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取发送红包记录出错：" + response.message());
                    showToast(getString(R.string.system_busy));
                    if (page == 1) {
                        mAdapter.showErrorView();
                    }
                    return;
                }
                // Server-side error. An invalid-token code also shows a login-expired toast, while
                // other codes are only logged.
                if (result.isError()) {
                    Log.e(TAG, "获取发送红包记录出错：" + result.getErrMsg());
                    if (result.getCode() == Constant.TOKEN_INVALID) {
                        showToast(getString(R.string.login_expire));
                    }
                    if (page == 1) {
                        mAdapter.showErrorView();
                    }
                    return;
                }
                // Expects a data object holding pageInfo (with list, hasNextPage and total) plus a
                // top-level totalAmount.
                JSONObject joData = (JSONObject) result.getData();
                Log.d(TAG, "获取发送红包记录完成：" + joData.toJSONString());

                JSONObject pageInfo = joData.getJSONObject("pageInfo");
                List<Coupon> list = pageInfo.getJSONArray("list").toJavaList(Coupon.class);
                hasNextPage = pageInfo.getBoolean("hasNextPage");
                // The no-more-data footer is swapped in 1000 ms later. The isAdded and getActivity
                // checks skip it once the fragment has left its activity.
                if (!hasNextPage && isAdded()) {
                    refreshLayout.postDelayed(() -> {
                        if (getActivity() != null) {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }
                    }, 1000);
                }

                // Clearing happens before the append, so a refresh replaces the old records with
                // the new first page.
                if (isRefresh) {
                    couponList.clear();
                }
                // Header totals are taken only from the page-1 response. Later pages do not
                // rewrite them.
                if (page == 1) {
                    Integer total = pageInfo.getInteger("total");  // 总数量
                    Double totalMoney = joData.getDouble("totalAmount");

                    setHeaderViews(totalMoney, total);
                }

                // 显示
                if (list.size() == 0) {
                    if (page == 1) {
                        mAdapter.showNoDataView();
                    }
                } else {
                    // Only a non-empty page advances the counter. For example, 10 records on page
                    // 1 make page 2, and the next load-more then requests page 2.
                    couponList.addAll(list);
                    mAdapter.showNormalView();
                    page++;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // On page 1 this hides the progress bar and shows the error view; on later pages
                // it only stops the loader. page is not changed, so a retry asks for the same
                // page.
                if (page == 1) {
                    progressBar.setVisibility(View.GONE);
                    mAdapter.showErrorView();
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * 设置Header中的值
     *
     * @param totalMoney 总金额
     */
    private void setHeaderViews(Double totalMoney, int totalCount) {
        // A missing totalAmount is shown as zero. "%s" formats the Double with its toString, so
        // 12.5 becomes "￥12.5" and 0D becomes "￥0.0".
        if (totalMoney == null) {
            totalMoney = 0D;
        }
        tvTotalMoney.setText(String.format("￥%s", totalMoney));
        tvTotalCount.setText(totalCount + "");
    }

}

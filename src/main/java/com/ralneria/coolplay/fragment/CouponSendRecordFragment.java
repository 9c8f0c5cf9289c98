/*
 * Shows the logged-in user's sent coupon records as a paged list under a header with the user's
 * name, avatar, sent count and total amount. onCreateView inflates the layout, and
 * initViewsAndEvents wires the views, the list and the pull-up loader, then calls loadData(true)
 * for the first page. The isFirst flag decides whether the full progress bar or the refresh
 * layout's loader shows progress. The callback appends each non-empty page to couponList, which
 * the adapter shares by reference, and advances page. The refresh listener and the callback share
 * page and hasNextPage, so every load-more continues from the page the previous response left.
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
import com.ralneria.coolplay.adapter.CouponSendRecordAdapter;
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
 * 发出的全部钱包
 */
public class CouponSendRecordFragment extends BaseFragment {
    private static final String TAG = CouponSendRecordFragment.class.getSimpleName();

    private TextView tvTotalCount; // 数量
    private TextView tvTotalMoney; // 金额
    private ImageView ivAvatar;  // 头像
    private TextView tvUserName; //用户名
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;

    private CouponSendRecordAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * 1-based number of the next page to request. It is incremented only after a non-empty page is
     * appended.
     */
    private int page = 1;
    /**
     * Starts true so the first load-more may request. Each successful response replaces it with
     * the server's hasNextPage value.
     */
    private Boolean hasNextPage = true;
    private List<Coupon> couponList = new ArrayList<>();


    public CouponSendRecordFragment() {
    }

    public static CouponSendRecordFragment newInstance() {
        return new CouponSendRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_coupon_record_layout, container, false);
        initViewsAndEvents(rootView);
        return rootView;
    }


    protected void initViewsAndEvents(View rootView) {
        progressBar = rootView.findViewById(R.id.progress_bar);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        tvUserName = rootView.findViewById(R.id.tv_username);
        tvTotalCount = rootView.findViewById(R.id.tv_send_money_count);
        tvTotalMoney = rootView.findViewById(R.id.tv_send_money_amount);

        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        User user = UserProfileManager.getInstance().getLoginUserInfo();

        if (user != null) {
            tvUserName.setText(user.getUsername());
            GlideLoadUtils.glideLoad(getActivity(),user.getAvatar(), ivAvatar);
        }

        RecyclerView recordList = rootView.findViewById(R.id.record_list);
        recordList.setVisibility(View.VISIBLE);
        recordList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter reads couponList directly, so appending to that list changes what it shows.
        mAdapter = new CouponSendRecordAdapter(getActivity(), couponList);
        recordList.setLayoutManager(mLayoutManager);
        recordList.setAdapter(mAdapter);

        // 初始化刷新配置
        initRefreshLayout();
        // The first load passes true, so progress is shown with the progress bar rather than the
        // refresh loader.
        loadData(true);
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
                // Resets page and requests page 1 through the loader path, so the refresh layout's
                // loader, not the progress bar, is stopped afterwards.
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadingMore() {
                // With no further page, the loader is stopped immediately and no request is sent.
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
     * @param isFirst true表示首次加载数据
     */
    private void loadData(boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // Only non-first loads have a running loader that needs stopping. The first load has
            // not shown its progress bar yet at this point.
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        if (isFirst) {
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
        Call<CommonResult> call = us.getSendCouponRecord(params);
        // 异步请求
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // isFirst decides which indicator is stopped. This happens before any result
                // check, so the error returns below still clear it.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                // 结果
                CommonResult result = response.body();
                // HTTP failure or empty body. page is left unchanged, and the error view appears
                // only when page 1 was being loaded.
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "获取发送红包记录出错：" + response.message());
                    showToast(getString(R.string.system_busy));
                    if (page == 1) {
                        mAdapter.showErrorView();
                    }
                    return;
                }
                // Server-side error. An invalid-token code adds a login-expired toast; on page 1
                // the error view replaces the list.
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
                if (!hasNextPage) {
                    // The no-more-data footer is installed after 1000 ms, and only while the
                    // fragment still has an activity.
                    refreshLayout.postDelayed(() -> {
                        if (getActivity() != null) {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }
                    }, 1000);
                }

                // Header totals come only from the page-1 response.
                if (page == 1) {
                    Integer total = pageInfo.getInteger("total");  // 总数量
                    Double totalMoney = joData.getDouble("totalAmount");

                    setHeaderViews(totalMoney,total);
                }

                // 显示
                if (list.size() != 0) {
                    // Only a non-empty page is appended and advances the counter. For example,
                    // page 1 with 10 records leaves page at 2 for the next load-more.
                    couponList.addAll(list);
                    mAdapter.showNormalView();
                    page++;
                } else if (page == 1) {
                    // An empty first page shows the no-data view. An empty later page changes
                    // nothing on screen.
                    mAdapter.showNoDataView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Stops whichever indicator isFirst started. The error view is shown only when
                // page 1 failed, and page stays the same for a retry.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                if (page == 1) {
                    mAdapter.showErrorView();
                }
            }
        });
    }

    /**
     * 设置Header中的值
     *
     * @param totalMoney 总金额
     */
    private void setHeaderViews(Double totalMoney, Integer total) {
        // Missing values default to zero. For example, with both absent the header shows "￥0.0"
        // and "0".
        if (totalMoney == null) {
            totalMoney = 0D;
        }
        if (total == null) {
            total = 0;
        }
        tvTotalMoney.setText(String.format("￥%s", totalMoney));  // 发送的总金额
        tvTotalCount.setText(String.valueOf(total));
    }


}

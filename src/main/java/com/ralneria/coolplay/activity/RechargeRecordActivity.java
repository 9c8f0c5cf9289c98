/*
 * Lists the logged-in user's recharge history page by page in a RecyclerView. onCreate wires the
 * adapter to the shared recharges list, then shows an empty view for temporary users or requests
 * the first page. Later pages are requested only by the refresh layout's load-more gesture, which
 * calls loadData(false) while hasNextPage is true. Each successful non-empty page is appended to
 * recharges and advances page, so page holds the next page to request.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.RechargeRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Recharge;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AliService;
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
 * 描述: 充值记录
 */

public class RechargeRecordActivity extends BaseActivity {

    private static final String TAG = "RechargeRecordActivity";
    @BindView(R.id.rl_recharge_record)
    RecyclerView rv_rechargeRecord;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private RechargeRecordAdapter adapter;
    /**
     * The adapter is given this same list instance, so appending here is what it displays;
     * reassigning the field would detach it from the adapter.
     */
    private List<Recharge> recharges = new ArrayList<>();
    /**
     * size is the page length sent to the server; page starts at 1 and grows by one after each
     * non-empty page.
     */
    private int size = 20, page = 1;
    /**
     * Set from each successful response; it stays false until the first one, so load-more does
     * nothing before a page has arrived.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        ButterKnife.bind(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_rechargeRecord.setLayoutManager(manager);
        adapter = new RechargeRecordAdapter(this, recharges);
        rv_rechargeRecord.setAdapter(adapter);
        // Temporary users get no request at all; the refresh layout is still set up below, but
        // with hasNextPage false, load-more only completes.
        if (isTempUser()) {
            adapter.showNoDataView();
        } else {
            loadData(true);
        }
        initRefreshLayout();
    }

    /**
     * isFirst chooses the busy indicator: the progress bar for the first load, the refresh
     * layout's load-more state after that. The load-more state is completed on every path so its
     * footer does not keep spinning.
     */
    private void loadData(boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Builds a body like {"token": …, "ct": {"size": 20, "page": 1}} for the current page.
        Map map = new HashMap<>();
        map.put("size", size);
        map.put("page", page);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        jsonObject.put("ct", map);
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(AliService.class)
                .getRechargeRecord(jsonObject)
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
                                Log.e(TAG, "获取充值记录出错 " + result.getErrMsg());
                                adapter.showErrorView();
                                // Besides the error view, an invalid token also shows the
                                // login-expired toast.
                                if (result.getCode() == Constant.TOKEN_INVALID) {
                                    showToast(getString(R.string.login_expire));
                                }
                            } else {
                                Log.d(TAG, "获取充值记录完成 " + page);
                                JSONObject object = (JSONObject) result.getData();
                                hasNextPage = object.getBoolean("hasNextPage");
                                // On the last page the footer is swapped for a no-more-data
                                // footer.
                                if (!hasNextPage) {
                                    refreshLayout.setFooterView(new NoMoreDataFooter(RechargeRecordActivity.this));
                                }
                                List<Recharge> list = object.getJSONArray("list").toJavaList(Recharge.class);
                                // Example: page 1 with 20 items is appended and page becomes 2; an
                                // empty page 1 shows the no-data view; an empty later page changes
                                // nothing and page stays the same.
                                if (list.size() != 0) {
                                    recharges.addAll(list);
                                    adapter.showNormalView();
                                    page++;
                                } else if (page == 1) {
                                    adapter.showNoDataView();
                                }
                            }
                        } else {
                            Log.e(TAG, "获取充值记录出错 " + response.message());
                            adapter.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable e) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // Any transport failure shows the error view, whether or not earlier pages
                        // are already listed.
                        adapter.showErrorView();
                        Log.e(TAG, "获取充值记录出错 " + e.getMessage());
                    }
                });
    }

    /**
     * Turns off overscroll and pull-to-refresh and turns on load-more only; onRefreshing is left
     * empty because refreshing is disabled.
     */
    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float scrollDistance) {
                // Scrolls the list by the load-more distance so the content moves together with
                // the footer.
                rv_rechargeRecord.scrollBy(0, (int) scrollDistance);
            }
        });
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadingMore() {
                if (hasNextPage) {
                    loadData(false);
                } else {
                    // With no next page the gesture is only completed, and no request is sent.
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
    }

    /**
     * True when the login user's type equals Constant.USER_TYPE_TEMP.
     */
    private boolean isTempUser() {
        return UserProfileManager.getInstance().getLoginUserInfo().getType() == Constant.USER_TYPE_TEMP;
    }
}

/*
 * Lists received donations, fetched page by page from DonationService, and opens the forward
 * details for a tapped item. onCreate binds an adapter to donationList and starts the first load.
 * Later loads come from the refresh layout's load-more callback. Each load sends the page and SIZE
 * fields, appends the returned records to donationList, advances page and stores the server's
 * hasNextPage flag, which decides whether another load-more request is sent. Tapping an item goes
 * through onItemViewClick to a second request, whose result is parsed into a Forward and passed to
 * ForwardDetailsActivity.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PersonDonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收到的赠送记录界面
 */
public class ReceivedDonationRecordActivity extends BaseActivity implements PersonDonationRecordAdapter.InteractionListener {
    private static final String TAG = "ReceivedForwardRecordAc";

    private RPTitleBar titleBar;


    /**
     * The list handed to the adapter at creation; each non-empty page of records is appended here.
     */
    private List<Donation> donationList = new ArrayList<>();

    private RecyclerView rv_forwardRecord;
    private PersonDonationRecordAdapter adapter;


    /**
     * Next page number to request, starting at 1. It advances only after a page that returned at
     * least one record, so an empty page is requested again on the next load-more.
     */
    private int page = 1;
    /**
     * Page size sent with every list request as the "size" field.
     */
    private final int SIZE = 10;
    /**
     * Server's hasNextPage flag from the latest list response. It starts as true so a load-more
     * before the first response is still allowed to send a request.
     */
    private boolean hasNextPage = true;


    private ProgressBar progressBar;

    private MaterialSmoothRefreshLayout refreshLayout;

    /**
     * The views, title bar and refresh layout are set up before loadData(true), because its
     * callbacks touch progressBar, refreshLayout and adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_donation_record);

        rv_forwardRecord = findViewById(R.id.rv_forward_record);
        progressBar = findViewById(R.id.progress_bar);

        initTitleBar();
        initRefreshLayout();

        adapter = new PersonDonationRecordAdapter(this, donationList, this);

        rv_forwardRecord.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_forwardRecord.setAdapter(adapter);

        loadData(true);

    }

    /**
     * Colors the status bar with the rp_top_red_color resource; setStatusBarColor only takes
     * effect once the system-bar-background flag has been added.
     */
    @Override
    protected void setStatusDark() {
        Window window = getWindow();
        //由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.rp_top_red_color));
    }




    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setSubTitleVisibility(View.GONE);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pull-down refresh is disabled while load-more stays on, even when the list does not fill the
     * screen, so after the first load further pages come through onLoadingMore.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.SmoothRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefreshing() {
                page = 1;
                loadData(false);

            }

            @Override
            public void onLoadingMore() {
                // With no next page no request is sent, but refreshComplete is still called so the
                // load-more indicator stops.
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
     * isFirst picks which indicator to dismiss: the initial call uses the centered progress bar,
     * and later calls use the refresh layout's loading footer. Every outcome (offline, error
     * response, failure or success) dismisses the matching one.
     */
    private void loadData(boolean isFirst) {

        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            } else {
                progressBar.setVisibility(View.GONE);
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // Example: on the first call page is 1, so the request carries page=1 and size=10.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", SIZE);

        RetrofitManager.getInstance().createRequest(DonationService.class).queryReceivedDonations(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult commonResult = response.body();
                //非正常响应
                if (!response.isSuccessful() || commonResult == null) {

                    Log.e(TAG, "onResponse: " + response.message() );
                    adapter.showErrorView();
                    return;
                }

                // A response that arrives normally can still carry a server error flag; it is
                // handled like an HTTP failure, and page and hasNextPage keep their values, so the
                // same page is requested next time.
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    adapter.showErrorView();
                    return;
                }

                //获取数据
                JSONObject jsonObject = (JSONObject) commonResult.getData();
                Log.d(TAG, "onResponse: " + jsonObject.toString());
                //获取总数
                jsonObject.getInteger("total");

                //是否有下一页
                hasNextPage = jsonObject.getBoolean("hasNextPage");

                // On the last page the footer is replaced with NoMoreDataFooter 2000 ms later,
                // posted through the refresh layout.
                if (!hasNextPage) {
                    refreshLayout.postDelayed(() ->
                                    refreshLayout.setFooterView(new NoMoreDataFooter(ReceivedDonationRecordActivity.this))
                            , 2000);
                }
                //返回获取到的记录
                List<Donation> records = jsonObject.getJSONArray("list").toJavaList(Donation.class);
                // Example: a first page of 10 records is appended and page becomes 2. An empty
                // first page shows the adapter's no-data view, while an empty later page changes
                // nothing.
                if (records.size() != 0) {
                    donationList.addAll(records);
                    adapter.showNormalView();
                    page++;
                } else {
                    if (isFirst) {
                        adapter.showNoDataView();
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
                Log.e(TAG, "onFailure: " + t.getMessage());
                adapter.showErrorView();
            }
        });
    }


    /**
     * Tap callback from the adapter; the id is used to fetch the full forward record before
     * navigating.
     */
    @Override
    public void onItemViewClick(String forwardId) {
        toForwardDetail(forwardId);
    }


    void toForwardDetail(String forwardId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // The progress bar is reused as the indicator for the detail request and is hidden again
        // in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(ForwardService.class).getForwardInfo_v1(forwardId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult commonResult = response.body();
                //非正常响应
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: " + response.message() );
                    showToast(getString(R.string.system_busy));
                    return;
                }

                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    showToast(getString(R.string.system_busy));
                    return;
                }

                //获取数据
                JSONObject jsonObject = (JSONObject) commonResult.getData();
                Log.d(TAG, "onResponse:获取转赠详情完成 " + jsonObject.toString());
                // The data object is mapped onto Forward and sent as the "forward" extra, so
                // Forward has to be Parcelable or Serializable for putExtra to accept it.
                Forward forward = jsonObject.toJavaObject(Forward.class);

                startActivity(new Intent(ReceivedDonationRecordActivity.this, ForwardDetailsActivity.class).putExtra("forward", forward));
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // On failure the list switches to the adapter's error view and a toast is shown;
                // the response-error paths above only show the toast.
                progressBar.setVisibility(View.GONE);
                adapter.showErrorView();
                showToast(getString(R.string.system_busy));

                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }



}

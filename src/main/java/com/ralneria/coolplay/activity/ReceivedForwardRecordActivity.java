/*
 * Lists received forward records page by page from ForwardService.loadForwardRecords, with
 * pull-down refresh and load-more driven by a MaterialSmoothRefreshLayout. onCreate builds the
 * views, binds an adapter over forwardList and starts the first load. Refresh clears the list and
 * restarts at page 1, while load-more requests the next page only when the last response reported
 * hasNextPage. Each load appends its results and advances page. On the first page, iv_error is
 * shown instead of rows when the request fails or returns nothing.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ReceivedForwardRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.extra.footer.MaterialFooter;
import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收到的赠送记录界面
 */
public class ReceivedForwardRecordActivity extends AppCompatActivity {
    private static final String TAG = "ReceivedForwardRecordAc";

    private RPTitleBar titleBar;


    /**
     * Rows shown by the adapter; cleared on refresh and appended to by each successful load.
     */
    private List<Forward> forwardList = new ArrayList<>();

    private RecyclerView rv_forwardRecord;
    private ReceivedForwardRecordAdapter adapter;


    /**
     * Next page to request. It advances after every parsed response, empty or not, and only a
     * refresh sets it back to 1.
     */
    private int page = 1;
    private final int SIZE = 10;
    /**
     * Boxed flag holding the server's hasNextPage; it starts true so the first load-more is
     * allowed.
     */
    private Boolean hasNextPage = true;

    /**
     * Error image shown in place of the list when page 1 fails or comes back empty.
     */
    private ImageView iv_error;

    private ProgressBar progressBar;

    private MaterialSmoothRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_forward_record);
        // Status bar color is set here directly through StatusBarCompat, since this screen extends
        // AppCompatActivity and not BaseActivity.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.rp_top_red_color));

        rv_forwardRecord = findViewById(R.id.rv_forward_record);
        progressBar = findViewById(R.id.progress_bar);

        initTitleBar();
        initRefreshLayout();

        iv_error = findViewById(R.id.iv_error);

        adapter = new ReceivedForwardRecordAdapter(this, forwardList);

        rv_forwardRecord.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_forwardRecord.setAdapter(adapter);

        // The first load relies on progressBar's visibility in the layout; each callback hides it
        // if it is still shown.
        loadForwardData();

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
     * Load-more stays active even when the list does not fill the screen. The scroll callback
     * moves the RecyclerView by each offset the layout reports during load-more, so the last rows
     * stay next to the footer.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnLoadMoreScrollCallback((chainHead, offset) -> rv_forwardRecord.scrollBy(0,(int) offset));
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.SmoothRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefreshing() {
                // Clearing the list and resetting page makes the refreshed first page replace the
                // list. The adapter is notified of the cleared list at once.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    // An earlier last-page response swapped in NoMoreDataFooter, so the default
                    // MaterialFooter is restored to make load-more usable again for the fresh
                    // list.
                    refreshLayout.setFooterView(new MaterialFooter<>(ReceivedForwardRecordActivity.this));
                }
                forwardList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadForwardData();

            }

            @Override
            public void onLoadingMore() {
                // hasNextPage is unboxed here; when it is false the indicator is closed at once
                // and no request is sent.
                if (hasNextPage) {
                    loadForwardData();
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }

            }
        });
    }

    /**
     * Shared by the first load, refresh and load-more; page decides which page is fetched and
     * whether an error shows iv_error.
     */
    private void loadForwardData() {

        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(this, getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }


        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", SIZE);

        RetrofitManager.getInstance().createRequest(ForwardService.class).loadForwardRecords(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                // Both indicators are dismissed on every response, because this method does not
                // know which one started the load.
                refreshLayout.refreshComplete();
                CommonResult commonResult = response.body();
                //非正常响应
                if (!response.isSuccessful() || commonResult == null) {

                    Log.e(TAG, "onResponse: " + response.message());
                    // An error on page 1 leaves the list empty, so the error image is shown. On
                    // later pages the rows already loaded stay visible and page is not advanced,
                    // so the next load-more asks for the same page again.
                    if (page == 1) {
                        iv_error.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    if (page == 1) {
                        iv_error.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                //获取数据
                JSONObject jsonObject = (JSONObject) commonResult.getData();
                //获取总数
                jsonObject.getInteger("total");

                //是否有下一页
                hasNextPage = jsonObject.getBoolean("hasNextPage");

                // The NoMoreDataFooter swap is posted 2000 ms later; onRefreshing swaps it back.
                if (!hasNextPage) {
                    refreshLayout.postDelayed(() ->
                                    refreshLayout.setFooterView(new NoMoreDataFooter(ReceivedForwardRecordActivity.this))
                            , 2000);
                }
                //返回获取到的记录
                List<Forward> records = jsonObject.getJSONArray("list").toJavaList(Forward.class);
                // Example: page 1 returning no records shows iv_error; page 2 returning 10 records
                // hides the image if it is shown and appends the records.
                if (page == 1 && (records == null || records.size() == 0)) {
                    iv_error.setVisibility(View.VISIBLE);
                } else {
                    if (iv_error.isShown()) {
                        iv_error.setVisibility(View.GONE);
                    }
                    forwardList.addAll(records);
                    adapter.notifyDataSetChanged();
                }

                // Example: after page 1 is parsed, page becomes 2, so the next load-more sends
                // page=2; this also happens when page 1 was empty.
                page++;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                refreshLayout.refreshComplete();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A network failure on page 1 shows the error image; later failures keep page as
                // it was.
                if (page == 1) {
                    iv_error.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

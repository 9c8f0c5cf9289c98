/*
 * Shows a paged list of received tasks with pull-to-refresh and load-more. onCreate wires the
 * RecyclerView to an adapter that shares taskList, and loadData fetches pages of 10 through
 * TaskService.queryReceiveTask. The callback appends rows, advances page and stores hasNextPage,
 * which onLoadingMore checks before requesting more. A refresh requests page 1 but clears the list
 * only when that response succeeds, so old rows stay visible on failure. The isFirst flag chooses
 * whether the centre progress bar or the refresh layout's own indicator is ended.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TaskRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TaskService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.extra.footer.MaterialFooter;
import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskRecordActivity extends BaseActivity {
    private static final String TAG = "TaskRecordActivity";

    private ProgressBar progressBar;
    /**
     * The adapter holds this same list, so rows added here are what the adapter shows.
     */
    private List<Task> taskList = new ArrayList<>();
    private TaskRecordAdapter taskRecordAdapter;
    private RecyclerView recyclerView;

    private MaterialSmoothRefreshLayout refreshLayout;

    /**
     * Holds the next page number to request. It starts at 1 and rises by one only after a page
     * that contains rows.
     */
    private int page = 1;
    /**
     * Set from each successful response, and load-more sends no request while it is false.
     */
    private boolean hasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_record);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.rv_task);
        progressBar = findViewById(R.id.progress_bar);
        taskRecordAdapter = new TaskRecordAdapter(this, taskList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(taskRecordAdapter);
        initRefreshLayout();
        loadData(true, false);
    }

    private void loadData(boolean isFirst, boolean isRefresh) {
        // No request is made without a network. For a refresh or load-more, the layout's spinner
        // must still be stopped, or it would keep spinning.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) refreshLayout.refreshComplete();
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (isFirst) progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        // A refresh always sends page 1, however far paging has gone. For example, after three
        // loaded pages, page is 4 but the request sends 1.
        params.put("page", isRefresh ? 1 : this.page);
        params.put("size", 10);
        RetrofitManager.getInstance().createRequest(TaskService.class)
                .queryReceiveTask(params)
                .enqueue(
                        new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                // Only the indicator that was started is ended: the progress bar
                                // for the first load, and the refresh layout otherwise.
                                if (isFirst) progressBar.setVisibility(View.GONE);
                                else refreshLayout.refreshComplete();
                                CommonResult commonResult = response.body();
                                // An HTTP failure or an empty body shows the error view and leaves
                                // the list and page unchanged.
                                if (!response.isSuccessful() || commonResult == null) {
                                    Log.e(TAG, "onResponse: " + response.message());
                                    showToast(getString(R.string.system_busy));
                                    taskRecordAdapter.showErrorView();
                                    return;
                                }
                                // 业务状态错误
                                if (commonResult.isError()) {
                                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                                    taskRecordAdapter.showErrorView();

                                    showToast(getString(R.string.system_busy));
                                    return;
                                }

                                // The cast expects data to be a fastjson JSONObject carrying the
                                // hasNextPage and list keys.
                                JSONObject result = (JSONObject) commonResult.getData();

                                Log.d(TAG, "onResponse: " + result.toString());

                                result.getInteger("total");
                                hasNextPage = result.getBoolean("hasNextPage");
                                if (!hasNextPage) {
                                    // The end-of-data footer is swapped in after 2000 ms, and
                                    // onRefreshing puts the normal footer back before the next
                                    // refresh.
                                    refreshLayout.postDelayed(() ->
                                            refreshLayout.setFooterView(new NoMoreDataFooter(TaskRecordActivity.this)), 2000);
                                }

                                if (isRefresh) {
                                    taskList.clear();
                                    taskRecordAdapter.notifyDataSetChanged();
                                    // Reset here, once the response is good, so the increment below
                                    // gives 2. Example: a refresh returning 10 rows leaves page at 2.
                                    TaskRecordActivity.this.page = 1;
                                }
                                List<Task> tasks = result.getJSONArray("list").toJavaList(Task.class);
                                // An empty page leaves page as it is, so the same page number is
                                // requested again next time.
                                if (tasks.size() != 0) {
                                    taskList.addAll(tasks);
                                    taskRecordAdapter.showNormalView();
                                    TaskRecordActivity.this.page++;
                                }

                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {
                                // A network or conversion failure ends the indicator and shows the
                                // error view without touching page or the list.
                                if (isFirst) progressBar.setVisibility(View.GONE);
                                else refreshLayout.refreshComplete();
                                Log.e(TAG, "onFailure: " + t.getMessage());
                                taskRecordAdapter.showErrorView();
                            }
                        });
    }


    private void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh asks for the first page; page is reset only when it succeeds.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(TaskRecordActivity.this));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {

                // When the last response reported no further page, only the spinner is closed and
                // no request is sent.
                if (hasNextPage) loadData(false, false);
                else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
    }
}

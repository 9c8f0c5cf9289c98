/*
 * Shows a paged list of tasks for one topic id, which newInstance stores in the fragment arguments
 * and onActivityCreated reads back. onActivityCreated binds the RecyclerView to a TaskAdapter
 * built over taskList, starts the first load under the progress bar, and then wires
 * pull-to-refresh and load-more to loadData. loadData asks TaskService for 20 items at a time and
 * appends the results to taskList. It advances page, records hasNextPage, and swaps in a
 * NoMoreDataFooter once the server reports no further page. The isFirst flag decides whether a
 * reply hides the progress bar or ends the refresh layout's animation.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TaskAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Task;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TaskService;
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

/**
 * 展示主题下的所有清单
 */
public class TaskReceivedRecordFragment extends Fragment {

    private static final String TAG = "TaskReceived";
    private RecyclerView rv_task;
    private TaskAdapter taskAdapter;
    private int page = 1;
    private List<Task> taskList = new ArrayList<>();
    private MaterialSmoothRefreshLayout refreshLayout;
    private String topicId;
    /**
     * Stays null until the first successful reply, and onLoadingMore treats null the same as
     * false.
     */
    private Boolean hasNextPage;
    private ProgressBar progressBar;

    /**
     * The "topicId" key must match the one read in onActivityCreated.
     */
    public static TaskReceivedRecordFragment newInstance(String topicId) {
        TaskReceivedRecordFragment fragment = new TaskReceivedRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.task_received_record_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicId = bundle.getString("topicId");
        }
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        rv_task = getView().findViewById(R.id.rv_task);
        progressBar = getView().findViewById(R.id.progress_bar);

        // taskList is handed to the adapter here, and loadData later fills that same list before
        // calling showNormalView.
        taskAdapter = new TaskAdapter(getActivity(), taskList);

        rv_task.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_task.setAdapter(taskAdapter);

        // Starts with isFirst set to true, so the progress bar shows the first page's load instead
        // of the refresh layout.
        loadData(true, false);

        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refresh asks for page 1 but resets neither page nor the list here. The old items
                // stay visible until a successful response clears them. A no-more-data footer is
                // replaced by a normal one.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // Boolean.TRUE.equals covers both false and the null that exists before any page
                // has loaded; in either case the load-more animation is simply ended.
                if (Boolean.TRUE.equals(hasNextPage))
                    loadData(false, false);
                else
                    refreshLayout.refreshComplete();
            }
        });
    }

    private void loadData(final boolean isFirst, final boolean isRefresh) {
        // When offline, a first load only shows the toast, because no refresh or load-more
        // animation is running that would need ending.
        if(!Helper.getInstance().isNetworkConnected()) {
            if(!isFirst) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // With no topic id there is nothing to request, so the method logs and stops before
        // touching the progress bar.
        if(TextUtils.isEmpty(topicId)) {
            Log.e(TAG, "loadData: 主题ID 为空，，");
            return;
        }
        if(isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<>();
        // page starts at 1 and only moves forward when a non-empty page arrives. A failed or empty
        // request therefore asks for the same page again. A refresh asks for page 1, and page is
        // reset only when that reply clears the list.
        map.put("size", 20);
        map.put("page", isRefresh ? 1 : page);
        map.put("topicId", topicId);
        RetrofitManager.getInstance().createRequest(TaskService.class)
                .getTasksByTopicId(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // A first load only has to hide the progress bar; a refresh or load-more
                        // must end the refresh layout's animation.
                        if(isFirst) {
                            progressBar.setVisibility(View.GONE);
                        }else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: "+response.message());
                            // The error view replaces the list only while nothing has loaded yet.
                            // A failure on a later page keeps the items already shown.
                            if(page == 1)
                                taskAdapter.showErrorView();
                            return;
                        }
                        if(result.isError()) {
                            Log.e(TAG, "onResponse: "+result.getErrMsg());
                            if(page == 1)
                                taskAdapter.showErrorView();
                            return;
                        }

                        Log.d(TAG, "onResponse: 获取清单数据完成");

                        JSONObject jsonPage = (JSONObject) result.getData();
                        hasNextPage = jsonPage.getBoolean("hasNextPage");

                        if(!hasNextPage) {
                            // The footer swap waits 2000 ms, and the getActivity check skips it if
                            // the fragment has been detached in the meantime.
                            refreshLayout.postDelayed(() -> {
                                if(getActivity() != null) {
                                    refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                }
                            }, 2000);
                        }

                        List<Task> tempList = jsonPage.getJSONArray("list").toJavaList(Task.class);

                        // Clearing the list and resetting page before appending lets a refresh
                        // start over. For example, after three pages page is 4, and a refresh that
                        // returns 20 items leaves one page of data and page set to 2.
                        if(isRefresh) {
                            taskList.clear();
                            page = 1;
                        }
                        // An empty page shows the no-data view and leaves page unchanged.
                        if(tempList.size() > 0) {
                            taskList.addAll(tempList);
                            taskAdapter.showNormalView();
                            page++;
                        }else
                            taskAdapter.showNoDataView();

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Cleanup mirrors onResponse, so the spinner or refresh animation always
                        // stops on a failure.
                        if(isFirst) {
                            progressBar.setVisibility(View.GONE);
                        }else {
                            refreshLayout.refreshComplete();
                        }
                        if(page == 1)
                            taskAdapter.showErrorView();

                        t.printStackTrace();

                    }
                });
    }
}

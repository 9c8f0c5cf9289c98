/*
 * Shows task records from TaskService.queryReceiveTask as a paged list of 20 items per request,
 * with pull-down refresh and pull-up load more. onCreateView binds the views, attaches a
 * TaskRecordAdapter over the shared taskList, registers the refresh listener and then starts the
 * first load. Every gesture goes back through loadData. Its callback appends tasks, tracks
 * hasNextPage and page, and asks the adapter for its no-data view when the first page is empty or
 * its error view when the request fails.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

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

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.MaterialFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceiveTaskRecordFragment extends BaseFragment {

    public static ReceiveTaskRecordFragment newInstance() {
        return new ReceiveTaskRecordFragment();
    }
    private static final String TAG = ReceiveTaskRecordFragment.class.getSimpleName();

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.rl_task)
    RecyclerView rl_task;

    /**
     * Shared by reference with the adapter and changed only in place.
     */
    private List<Task> taskList = new ArrayList<>();

    private TaskRecordAdapter taskRecordAdapter;

    /**
     * Stays false until the first good reply, so an early load-more gesture ends without a
     * request.
     */
    private boolean hasNextPage;
    /**
     * Next page to request, starting at 1. It advances only when a page is appended and is reset
     * to 1 when a pull-down refresh succeeds.
     */
    private int page = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_task_record, container, false);
        ButterKnife.bind(this,view);

        taskRecordAdapter=new TaskRecordAdapter(getActivity(),taskList);
        rl_task.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));
        rl_task.setAdapter(taskRecordAdapter);

        // The listener is registered before the first load starts; that load disables pull-down
        // refresh until its reply arrives.
        initRefreshLayout();
        loadData(true,false);

        return view;

    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        // Unlike PublishTaskRecordFragment, overscroll is enabled for this list.
        refreshLayout.setEnableOverScroll(true);


        SmoothRefreshLayout.OnRefreshListener onRefreshListenerForFooter = new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                //下拉刷新
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    // Puts back a loading footer in place of the no-more-data one, so load-more
                    // works again after a refresh.
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                //上拉加载
                if (hasNextPage) {
                    loadData(false,false);
                } else {
                    // No further page: end the indicator without sending a request.
                    refreshLayout.refreshComplete();
                }
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListenerForFooter);
    }

    /**
     *  加载数据
     *
     * @param isFirst 是否为第一次加载
     * @param isRefresh 判断是否需要清理数据
     */
    private void loadData(final boolean isFirst, final boolean isRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // Only gesture-started calls have an indicator to end; the first load has not shown
            // the progress bar yet.
            if (!isFirst){
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));

            return;
        }

        Map<String, Object> map = new HashMap<>();
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        map.put("page", isRefresh ? 1 : page);
        map.put("size", 20);

        if (isFirst){
            progressBar.setVisibility(View.VISIBLE);
            // Re-enabled in both onResponse and onFailure, so a pull-down cannot start a second
            // page-1 request while the first load is still running.
            refreshLayout.setDisableRefresh(true);
        }

        RetrofitManager.getInstance().createRequest(TaskService.class).queryReceiveTask(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The progress bar or gesture indicator is ended before any result check, so error
                // replies also stop it.
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                    refreshLayout.setDisableRefresh(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult commonResult = response.body();

                // An HTTP error or an empty body only shows a busy message and leaves the list,
                // page and hasNextPage as they were.
                if (!response.isSuccessful() || (commonResult == null)) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    showToast(getString(R.string.system_busy));
                    return;
                }

                JSONObject data = (JSONObject) commonResult.getData();
                Log.d(TAG, "onResponse: 获取个人出价记录完成" + data.toJSONString());

                hasNextPage=data.getBoolean("hasNextPage");
                if (!hasNextPage){
                    // The footer swap waits 1000 ms and is skipped if the fragment has lost its
                    // activity.
                    refreshLayout.postDelayed(() -> {
                        if (getActivity()!=null) {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }
                    }, 1000);
                }

                List<Task> list = data.getJSONArray("list").toJavaList(Task.class);

                // 清空List
                if (isRefresh) {
                    // Old items are cleared only after a good page-1 reply, so they stay visible
                    // during the refresh.
                    taskList.clear();
                    page = 1;
                }

                //第一次请求数据就为空
                if ((page==1)&&list.size()==0){
                    taskRecordAdapter.showNoDataView();

                }else {
                    taskList.addAll(list);

                    // 通知UI更新
                    taskRecordAdapter.notifyDataSetChanged();

                    // Trace: the first load appends page 1 and page becomes 2, so the next
                    // load-more asks for page 2.
                    page++;
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                //加载中，加载错误
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                    refreshLayout.setDisableRefresh(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                // A transport failure switches the adapter to its error view, while the list and
                // page stay unchanged.
                taskRecordAdapter.showErrorView();

                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });


    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

}

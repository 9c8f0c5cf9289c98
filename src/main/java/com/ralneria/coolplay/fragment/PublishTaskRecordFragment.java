/*
 * Shows task records from TaskService.queryPublishTask as a paged list of 20 items per request,
 * with pull-down refresh and pull-up load more. onCreateView binds the views, attaches a
 * TaskRecordAdapter over taskList and starts the first load. initRefreshLayout then routes both
 * gestures back into loadData. The response callback appends tasks, stores hasNextPage, advances
 * page and swaps in the no-more-data footer once the last page arrives. taskList is shared with
 * the adapter, so it is changed in place and the adapter is notified rather than replaced.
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

/**
 * 发起的任务记录
 *
 */

public class PublishTaskRecordFragment extends BaseFragment  {

    public static PublishTaskRecordFragment newInstance() {
        return new PublishTaskRecordFragment();
    }
    private static final String TAG = PublishTaskRecordFragment.class.getSimpleName();

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.rl_task)
    RecyclerView rl_task;

    /**
     * Handed to the adapter by reference; loadData clears and appends it in place, so reassigning
     * it would leave the adapter showing the old list.
     */
    private List<Task> taskList = new ArrayList<>();

    private TaskRecordAdapter taskRecordAdapter;

    /**
     * Copied from each good reply; it is false until the first reply, so a load-more gesture
     * before then ends without sending a request.
     */
    private boolean hasNextPage;
    /**
     * Next page number to request, starting at 1. It advances only after a page is appended and
     * goes back to 1 after a successful pull-down refresh.
     */
    private int page = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_task_record, container, false);
        // Must run first, since it fills rl_task, refreshLayout and progressBar, which the next
        // lines use.
        ButterKnife.bind(this,view);

        taskRecordAdapter=new TaskRecordAdapter(getActivity(),taskList);
        rl_task.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));
        rl_task.setAdapter(taskRecordAdapter);

        // The first load shows the progress bar instead of a gesture indicator; its reply comes
        // back asynchronously through the callback.
        loadData(true,false);
        initRefreshLayout();

        return view;
    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);

        SmoothRefreshLayout.OnRefreshListener onRefreshListenerForFooter = new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                //下拉刷新
                // Put back the loading footer that was swapped out when the last page was reached,
                // so load more works again after a refresh.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                // Old items and page stay until the page-1 response arrives, so a failed refresh
                // leaves the list as it was and load-more on the next page.
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                //上拉加载
                if (hasNextPage) {
                    loadData(false,false);
                } else {
                    // With no further page, the load-more indicator is ended at once and no
                    // request is sent.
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
        // Nothing is sent without a network. A gesture-started call still has to end its
        // indicator, while the first load has not shown the progress bar yet, so there is nothing
        // to hide.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst){
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Example: after the first load page is 2, so load-more asks for page 2, while a refresh
        // always asks for page 1.
        map.put("page", isRefresh ? 1 : page);
        map.put("size", 20);

        if (isFirst){
            progressBar.setVisibility(View.VISIBLE);
        }

        RetrofitManager.getInstance().createRequest(TaskService.class).queryPublishTask(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The progress bar or gesture indicator is ended before any result check, so an
                // error reply still stops it.
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult commonResult = response.body();

                // An HTTP error or an empty body only shows a busy message; the list, page and
                // hasNextPage stay unchanged.
                if (!response.isSuccessful() || (commonResult == null)) {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(mContext.getString(R.string.system_busy));
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                    showToast(mContext.getString(R.string.system_busy));
                    return;
                }

                JSONObject data = (JSONObject) commonResult.getData();
                Log.d(TAG, "onResponse: 获取个人出价记录完成" + data.toJSONString());

                hasNextPage=data.getBoolean("hasNextPage");
                if (!hasNextPage){
                    // The footer swap waits 1000 ms and is skipped if the fragment has no activity
                    // by then.
                    refreshLayout.postDelayed(() -> {
                        if (getActivity()!=null) {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }
                    }, 1000);
                }

                List<Task> list = data.getJSONArray("list").toJavaList(Task.class);

                // 清空List
                if (isRefresh) {
                    // The list is cleared only after a good page-1 reply, so old items stay
                    // visible while a refresh runs.
                    taskList.clear();
                    page = 1;
                }
                taskList.addAll(list);

                // 通知UI更新
                taskRecordAdapter.notifyDataSetChanged();

                // Advances after every appended page, even an empty one. Trace: a refresh sets
                // page to 1, appends the items, then page becomes 2 for the next load-more.
                page++;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                //加载中，加载错误
                if (isFirst) {
                    // A failure only ends the indicator and logs; the list and paging state stay
                    // as they were.
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    refreshLayout.refreshComplete();
                }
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

/*
 * Shows a user's published topics in a grid, combining topics still waiting in local publish tasks
 * with pages fetched from the server. onCreate reads the arguments, builds the adapter over
 * topicList and registers a local broadcast receiver; onCreateView puts the pending tasks at the
 * top of topicList, fetches the first page and sets up load-more paging. Pending topics sit both
 * at the front of topicList and in publishTopicList, so upload callbacks from FileProcessHelper
 * can find their adapter position by their index in publishTopicList. Broadcasts and activity
 * results remove or replace rows by topic id, and onDestroy unregisters the receiver and clears
 * the task upload listeners.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MyPublishTopicGridAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.media.FileProcessHelper;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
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
 * Implements the upload listener so that pending publish tasks report progress and outcome
 * straight to this fragment.
 */
public class MyPublishTopicFragment extends BaseFragment implements FileProcessHelper.FileUploadListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_USER_ID = "uId";
    private static final String TAG = "TopicFragment";

    /**
     * Sent as "size" in both requests; loadData also treats a shorter reply as the last page.
     */
    private static final int SIZE = 10; //每页动态分页数量

    /**
     * Stays 2 when no arguments are given; also the span width that the empty or error view takes.
     */
    private int mColumnCount = 2;
    private MyPublishTopicGridAdapter topicGridAdapter;
    private MaterialSmoothRefreshLayout refreshLayout;
    /**
     * The same list instance the adapter displays: pending topics first, then server rows, so
     * every change here needs a matching adapter notification.
     */
    private List<Topic_1> topicList = new ArrayList<>();
    /**
     * Replaced by each server reply and checked in onLoadingMore to stop further requests.
     */
    private boolean hasNextPage = true; //有分页

    private RecyclerView recyclerView;

    private InteractionListener listener;

    private String uId;

    /**
     * from is the row offset used by loadData and grows by SIZE; page is the 1-based page for
     * loadDataFromMysql and grows only when a reply adds rows. onRefreshing resets both.
     */
    private int from = 0;
    private int page = 1;
    private ItemClickListener itemClickListener;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Index in this list equals the row's position in topicList, because getVideoPublishTask
     * inserts each pending topic at exactly that index.
     */
    private List<Topic_1> publishTopicList = new ArrayList<>();//准备发布的动态
    /**
     * Read once in onCreate; isTempUser depends on it being non-null.
     */
    private User loginUser;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyPublishTopicFragment() {
    }

    /**
     * Arguments go in a Bundle so the fragment manager can recreate the fragment with them;
     * onCreate reads them back.
     */
    public static MyPublishTopicFragment newInstance(int columnCount, String uId) {
        MyPublishTopicFragment fragment = new MyPublishTopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_USER_ID, uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mColumnCount keeps its default and uId stays null.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            uId = getArguments().getString(ARG_USER_ID);
        }
        // The adapter shares topicList, so rows appear only by editing that list and then
        // notifying the adapter.
        topicGridAdapter = new MyPublishTopicGridAdapter(topicList, getActivity());
        topicGridAdapter.setListener(new MyPublishTopicGridAdapter.InteractionListener() {
            @Override
            public boolean onItemClick(int position) {
                if (itemClickListener != null) {
                    // The adapter position indexes topicList directly, which covers pending and
                    // server rows alike; true tells the adapter the click was taken, false that no
                    // listener was set.
                    itemClickListener.onItemClick(topicList.get(position));
                    return true;
                }
                return false;
            }

            @Override
            public void showProgress(boolean show) {
                if (listener != null) {
                    listener.showLoading(show);
                }
            }

            @Override
            public void showToast(String msg) {
                Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onDeleteTopic(int position) {

            }


        });
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // fragment's whole lifetime, even while its view is gone.
        registerBroadcastReceiver();
        loginUser = UserProfileManager.getInstance().getLoginUserInfo();
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_topic_edit_changed");
        intentFilter.addAction("ACTION_TOPIC_MANAGER_REMOVE");
        intentFilter.addAction("ACTION_TOPIC_MANAGER_TRANSFER");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // Removal and transfer are handled the same way: the row with the broadcast
                    // topic's id is dropped.
                    case "ACTION_TOPIC_MANAGER_REMOVE":
                    case "ACTION_TOPIC_MANAGER_TRANSFER":
                        Topic_1 deleteTopic = intent.getParcelableExtra("topic");
                        topicDelete(deleteTopic);
                        break;
                    // Edits re-scan the pending tasks and then drop a row with the edited topic's
                    // id, through refresh.
                    case "action_topic_edit_changed":
                        Topic_1 editTopic = intent.getParcelableExtra("topic");
                        intent.getLongExtra("EXTRA_INFO_TOPIC_PUBLISH_TASK_ID", 0L);
                        refresh(editTopic);
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        Context context = view.getContext();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.rv_topic);

        // The loading indicator is shown only when a request will actually be sent, which temp
        // users never trigger.
        if (listener != null && !isTempUser()) {
            listener.showLoading(true);
        }
        if (isTempUser()) {
            // Temp users get the empty view at once, with no network call.
            topicGridAdapter.showNoDataView();
        } else {
            // Pending tasks are inserted first so the fetch below can count them for its offset
            // and filter out their server copies.
            getVideoPublishTask();
            loadDataFromMysql(true, false);
        }

        refreshLayout.setEnableOverScroll(true);
        // Pull-down refresh is turned off and load-more turned on, so new pages come only by
        // scrolling past the end.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);

        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View childView, float offset) {
                // Scrolls the list along with the dragged load-more footer so the last items stay
                // in view.
                recyclerView.scrollBy(0, (int) offset);
            }
        });

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                from = 0;
                page = 1;
                if (!isTempUser()) {
                    loadDataFromMysql(false, true);
                }

            }

            @Override
            public void onLoadingMore() {
                // Ends the load-more state at once when there is nothing to fetch, so the footer
                // does not stay stuck loading.
                if (!hasNextPage || isTempUser()) {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                    return;
                }
                loadDataFromMysql(false, false);
            }
        });


        GridLayoutManager layoutManager = new GridLayoutManager(context, mColumnCount);
        // With 2 columns and an empty topicList, position 0 (the empty or error view) gets span 2
        // and fills the row; once rows exist each topic gets span 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //列表为空时，空数据视图独占一行
                if (topicList.size() == 0) {
                    return mColumnCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(topicGridAdapter);
        return view;
    }

    private void getVideoPublishTask() {
        // Each waiting task is checked: null topics and topics already in publishTopicList (by
        // equals) are skipped, so calling this again adds only new tasks.
        List<FileProcessHelper.TopicPublishTask> topicPublishTaskList = FileProcessHelper.getInstance().getWaitPublishTopicPublishTask();
        if (topicPublishTaskList == null || topicPublishTaskList.size() == 0) {
            return;
        }
        for (FileProcessHelper.TopicPublishTask publishTask : topicPublishTaskList) {
            Topic_1 topic = publishTask.getTopic();
            if (topic == null || publishTopicList.contains(topic)) {
                continue;
            }
            // Edit tasks and new publish tasks get different statuses so the adapter can tell them
            // apart.
            if (publishTask.isEditTopic()) {
                topic.setStatus(TopicConstant.TOPIC_STATUS_EDITING);
            } else {
                topic.setStatus(TopicConstant.TOPIC_STATUS_PUBLISHING);
            }
            // With two pending topics already listed, the third goes to index 2: after them and
            // ahead of every server row.
            topicList.add(publishTopicList.size(), topic);
            publishTopicList.add(topic);
            // Each task reports back with its own topic, which the callbacks below look up in
            // publishTopicList.
            publishTask.setFileUploadListener(this);
        }
        // Pending topics are inserted above the server rows. That keeps their positions in
        // topicList equal to their index in publishTopicList, which the upload callbacks rely on.
        topicGridAdapter.notifyDataSetChanged();
    }

    /**
     * first selects which indicator to end: the listener's loading view on the initial load, the
     * refresh layout's state otherwise.
     */
    private void loadDataFromMysql(final boolean first, final boolean isRefresh) {
        // Offline, the active indicator is ended and a message shown without sending any request.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!first) {
                refreshLayout.refreshComplete();
            } else if (listener != null) {
                listener.showLoading(false);
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        int offset = 0;
        // Counts pending topics that have already finished publishing and so also exist on the
        // server; for example two pending topics with one done give offset 1, sent alongside page
        // and size.
        for (Topic_1 topic : publishTopicList) {
            if (topic.getStatus().intValue() == TopicConstant.TOPIC_STATUS_NORMAL) {
                offset++;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", SIZE);
        params.put("offset", offset);
        Call<CommonResult> call = RetrofitManager
                .getInstance()
                .createRequest(TopicService.class)
                .queryMyNotDeleteTopic(params);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Ends the same indicator chosen at the call; when first is true but no listener
                // is set, the refresh layout is completed instead.
                if (first && listener != null) {
                    listener.showLoading(false);
                } else {
                    refreshLayout.refreshComplete();
                }

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    // The error view replaces the list only on page 1; a failed later page keeps
                    // the rows already shown.
                    if (page == 1) {
                        topicGridAdapter.showErrorView();
                    }
                    return;
                }

                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    if (page == 1) {
                        topicGridAdapter.showErrorView();
                    }
                    return;
                }
                // The data is read as a JSON object holding a "list" array and a "hasNextPage"
                // flag.
                JSONObject jsonObject = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: " + "获取Topic完成" + jsonObject.toJSONString());
                // This local list shadows the field, which is reached below as
                // MyPublishTopicFragment.this.topicList.
                List<Topic_1> topicList = jsonObject.getJSONArray("list").toJavaList(Topic_1.class);
                hasNextPage = jsonObject.getBoolean("hasNextPage");
                if (!hasNextPage && isAdded()) {
                    // The footer is swapped after a one-second delay, and the activity check skips
                    // it if the fragment was detached meanwhile.
                    refreshLayout.postDelayed(() -> {
                        if (getActivity() == null) {
                            return;
                        }
                        refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                    }, 1000);
                }
                if (topicList == null) {
                    return;
                }
                // 去掉已在发布任务列表中的动态
                for (Topic_1 topic : publishTopicList) {
                    String publishTaskTopicId = topic.getId();
                    // Pending topics without an id have no server copy to match, so they are
                    // skipped.
                    if (publishTaskTopicId == null) {
                        continue;
                    }
                    for (int i = 0; i < topicList.size(); i++) {
                        if (TextUtils.equals(publishTaskTopicId, topicList.get(i).getId())) {
                            topicList.remove(i);
                            // Steps back after a removal so the element that moved into index i is
                            // checked too.
                            i--;
                        }
                    }
                }
                if (topicList.size() != 0) {
                    MyPublishTopicFragment.this.topicList.addAll(topicList);
                    // The new rows were appended at the end, so they start right after the rows
                    // that were listed before.
                    int startPosition = MyPublishTopicFragment.this.topicList.size() - topicList.size();
                    // With 5 rows listed and 3 new ones, topicList grows to 8 and startPosition is
                    // 8 − 3 = 5, so the adapter is told of 3 rows from position 5.
                    topicGridAdapter.showNormalView(startPosition, topicList.size());
                    // A reply that adds nothing leaves page unchanged, so the next load asks for
                    // the same page again.
                    page++;
                } else if (page == 1 && MyPublishTopicFragment.this.topicList.size() == 0) {
                    // The empty view appears only when the first page is empty and no pending
                    // topics are listed either.
                    topicGridAdapter.showNoDataView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (first && listener != null) {
                    listener.showLoading(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                // Same rule as a bad reply: the error view replaces the list only when no page has
                // loaded yet.
                if (page == 1) {
                    topicGridAdapter.showErrorView();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void loadData() {
        // Pages by uId from the row offset from, limited to NORMAL topics, and reads the rows from
        // a "hits" JSON string.
        Map<String, Object> params = new HashMap<>();
        params.put("status", TopicConstant.TOPIC_STATUS_NORMAL);
        params.put("uId", uId);
        params.put("from", from);
        params.put("size", SIZE);

        Call<CommonResult> call = RetrofitManager
                .getInstance()
                .createRequest(TopicService.class)
                .searchByUid(params);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (listener != null) {
                    listener.showLoading(false);
                }
                refreshLayout.refreshComplete();
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    topicGridAdapter.showErrorView();
                    return;
                }

                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    topicGridAdapter.showErrorView();
                    return;
                }


                JSONObject object = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: 获取动态发布信息完成：" + object);
                List<Topic_1> list = JSONObject.parseArray(object.getString("hits"), Topic_1.class);
                if (list.size() > 0) {
                    topicList.addAll(list);
                    topicGridAdapter.showNormalView();
                    // A reply shorter than SIZE marks the last page; for example 7 rows with SIZE
                    // 10 sets hasNextPage to false and schedules the footer.
                    if (list.size() < SIZE) {
                        hasNextPage = false;
                        refreshLayout.postDelayed(() -> {
                            if (getActivity() == null) {
                                return;
                            }
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }, 1000);
                    }
                    from += SIZE;
                } else if (from == 1) {
                    topicGridAdapter.showNoDataView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (listener != null) {
                    listener.showLoading(false);
                }
                refreshLayout.refreshComplete();
                topicGridAdapter.showErrorView();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Must be set before onCreateView for the first-load indicator to be shown.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying a "topic" extra is handled; the first row with the
        // same id is updated and the loop stops there.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Topic_1 topicResult = data.getParcelableExtra("topic");
        if (topicResult == null) {
            return;
        }
        for (int i = 0; i < topicList.size(); i++) {
            Topic_1 topic = topicList.get(i);
            if (TextUtils.equals(topicResult.getId(), topic.getId())) {
                if (data.getBooleanExtra("EXTRA_TOPIC_DELETE", false)
                        || data.getBooleanExtra("EXTRA_TOPIC_TRANSFER", false)) {
                    topicList.remove(i);
                    topicGridAdapter.notifyItemRemoved(i);
                    // Rows after the removed one shift up, so the range from i is rebound; with 10
                    // rows and i = 3 that is 6 rows from position 3.
                    topicGridAdapter.notifyItemRangeChanged(i, topicList.size() - i);
                    return;
                }

                if (data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false)) {
                    //修改动态
                    topicList.remove(i);
                    // The changed topic replaces the old one at the same position, so the grid
                    // order is kept.
                    topicList.add(i, topicResult);
                    topicGridAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }


    public void refresh(Topic_1 topic) {
        // Picks up any newly waiting publish task before removing the row that matches the given
        // topic.
        getVideoPublishTask();
        topicDelete(topic);
    }

    public void topicDelete(Topic_1 deleteTopic) {
        // Removes only the first row whose id matches and does nothing when none matches;
        // deleteTopic must not be null, since its id is read.
        for (int i = 0; i < topicList.size(); i++) {
            if (TextUtils.equals(topicList.get(i).getId(), deleteTopic.getId())) {
                topicList.remove(i);
                topicGridAdapter.notifyItemRemoved(i);
                topicGridAdapter.notifyItemRangeChanged(i, topicList.size() - i);
                break;
            }
        }
    }

    /**
     * 是否为临时用户
     */
    private boolean isTempUser() {
        // A temp user only when viewing the logged-in user's own uId and that user's type is the
        // temp type.
        return TextUtils.equals(uId, loginUser.getuId()) && loginUser.getType().intValue() == Constant.USER_TYPE_TEMP;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateTopicMoney(Topic_1 topic) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        // Clears the upload listeners of all tasks, not only those registered by
        // getVideoPublishTask.
        FileProcessHelper.getInstance().clearAllTaskFileUploadListener();
    }

    @Override
    public void onProgressChange(int progress, Topic_1 topic) {
        // Progress is written on the shared topic object, and the row at its publishTopicList
        // index is rebound with payload 0, distinct from payload 1 used for status changes.
        topic.setProgress(progress);
        topicGridAdapter.notifyItemChanged(publishTopicList.indexOf(topic), 0);
    }


    @Override
    public void onFileUploadFail(Topic_1 topic) {
        // A failed upload marks the row as a failed publish and rebinds it with the status
        // payload.
        topic.setStatus(TopicConstant.TOPIC_STATUS_PUBLISH_FAIL);
        topicGridAdapter.notifyItemChanged(publishTopicList.indexOf(topic), 1);
    }


    @Override
    public void onPublishFail(String msg, Topic_1 topic) {
        topic.setStatus(TopicConstant.TOPIC_STATUS_PUBLISH_FAIL);
        topicGridAdapter.notifyItemChanged(publishTopicList.indexOf(topic), 1);
    }

    @Override
    public void onPublishFailPasswordError() {

    }

    @Override
    public void onFileUploadComplete() {

    }

    @Override
    public void onPublishComplete(Topic_1 topic) {
        // A finished publish marks the topic NORMAL, so the next loadDataFromMysql counts it in
        // its offset and drops its server copy.
        topic.setStatus(TopicConstant.TOPIC_STATUS_NORMAL);
        topicGridAdapter.notifyItemChanged(publishTopicList.indexOf(topic), 1);
    }

    /**
     * Lets the host show or hide a loading view around the first load.
     */
    public interface InteractionListener {
        void showLoading(boolean show);

    }

    /**
     * Receives the clicked topic rather than its position.
     */
    public interface ItemClickListener {
        void onItemClick(Topic_1 topic);
    }
}

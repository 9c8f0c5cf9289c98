/*
 * Shows, in a grid, the topics started by the user whose id comes from the fragment arguments,
 * fetching them 10 per page from TopicService. topicList is shared with a TopicGridAdapter. Paged
 * loads append to it, while local broadcasts and activity results replace or remove entries by
 * topic id. When the shown user is the logged-in temporary user, no request is sent and the
 * no-data view appears instead. Pull-to-refresh is turned off, so load-more is the only way to
 * fetch more pages. An InteractionListener drives an outside loading indicator, and an
 * ItemClickListener receives the tapped topic.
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
import com.ralneria.coolplay.adapter.TopicGridAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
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
 * A fragment representing a list of Items.
 * <p/>
 * 偏向于设计为展示特定用户的主题
 */
public class TopicFragment extends BaseFragment {

    /**
     * Page size sent with both the page-based and the offset-based queries.
     */
    private static final int SIZE = 10;
    private static final String TAG = "TopicFragment";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_USER_ID = "uId";

    /**
     * Column count for the grid; it stays 2 when no arguments are supplied.
     */
    private int mColumnCount = 2;

    private TopicGridAdapter topicGridAdapter;

    private List<Topic_1> topicList = new ArrayList<>();
    private String uId; //RecyclerView数据的作者ID 或者说是当前显示主题的发起人ID
    private ItemClickListener itemClickListener;
    private MaterialSmoothRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Starts true so the first load-more is allowed before any reply has arrived.
     */
    private boolean hasNextPage = true;
    /**
     * Item offset used only by loadData. page drives loadDataFromMysql instead.
     */
    private int from = 0;
    private int page = 1;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    private User loginUser;

    public static TopicFragment newInstance(int columnCount, String userId) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hidden flag is not written to the arguments, so this produces the same fragment as the
     * two-argument form.
     */
    public static TopicFragment newInstance(int columnCount, String userId, boolean hidden) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TopicFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            uId = getArguments().getString(ARG_USER_ID);
        }

        // The adapter is built in onCreate, before any view exists, so broadcasts and activity
        // results can already update topicList.
        topicGridAdapter = new TopicGridAdapter(topicList, getActivity());
        //Item点击监听 用于回传点击事件
        topicGridAdapter.setListener(new TopicGridAdapter.InteractionListener() {
            @Override
            public boolean onItemClick(int position) {
                // The click is reported as handled only when an ItemClickListener is set, and the
                // listener receives the topic at that adapter position.
                if (itemClickListener != null) {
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
            public void showToast(String message) {
                Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onDeleteTopic(int position) {
            }
        });
        // The receiver is registered in onCreate and unregistered in onDestroy, so it lives as
        // long as the fragment instance and not just its view.
        registerBroadcastReceiver();
        // isTempUser reads loginUser, so this lookup must return a user before onCreateView runs.
        loginUser = UserProfileManager.getInstance().getLoginUserInfo();
    }

    //注册广播
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_topic_edit_changed");
        intentFilter.addAction("ACTION_TOPIC_MANAGER_REMOVE");
        intentFilter.addAction("ACTION_TOPIC_MANAGER_TRANSFER");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An edit replaces the matching topic in place, while a remove or a transfer drops
                // it from the list.
                switch (intent.getAction()) {
                    //编辑topic
                    case "action_topic_edit_changed":
                        Topic_1 topic = intent.getParcelableExtra("topic");
                        refresh(topic);
                        break;
                    case "ACTION_TOPIC_MANAGER_REMOVE":
                    case "ACTION_TOPIC_MANAGER_TRANSFER":
                        topic = intent.getParcelableExtra("topic");
                        topicDelete(topic);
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
        // Temporary users make no request, so the loading indicator is shown only for other users.
        if (listener != null && !isTempUser())
            listener.showLoading(true);

        if(isTempUser()) {
            topicGridAdapter.showNoDataView();
        }else {
            loadDataFromMysql(true, false);
        }

        refreshLayout.setEnableOverScroll(true);
        // With refresh disabled, scrolling reaches onLoadingMore only through the load-more
        // gesture.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float currentPercent) {
                // Scrolls the list by the callback's value cast to int, so the content follows the
                // load-more drag.
                recyclerView.scrollBy(0, (int) currentPercent);
            }
        });
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Both cursors are reset, but topicList is not cleared here, and loadDataFromMysql
                // appends whatever arrives.
                from = 0;
                page = 1;

                if(!isTempUser())
                    loadDataFromMysql(false, true);
            }

            @Override
            public void onLoadingMore() {
                // Fetches only while the server reported another page and the user is not
                // temporary; otherwise the animation is just ended.
                if (hasNextPage && !isTempUser())
                    loadDataFromMysql(false, false);
                else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, mColumnCount);
        // While topicList is empty, each position spans all mColumnCount columns, for example 2 of
        // 2, so a status view fills the whole row. Real items take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (topicList.size() == 0)
                    return mColumnCount;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(topicGridAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Appends to the current items rather than replacing them, then redraws the whole list.
     */
    public void setDataSet(List<Topic_1> topicList_) {
        topicList.addAll(topicList_);
        topicGridAdapter.notifyDataSetChanged();
    }

    private void loadDataFromMysql(final boolean isFirst, final boolean isRefresh) {
        if(!Helper.getInstance().isNetworkConnected()) {
            if(!isFirst)
                refreshLayout.refreshComplete();
            else if (listener != null)
                listener.showLoading(false);
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        for (Topic_1 topic : topicList) {
            topic.getStatus().intValue();
        }

        Map<String, Object> map = new HashMap<>();
        // Queries by 1-based page number and SIZE for the topics of uId.
        map.put("uId", uId);
        map.put("page", page);
        map.put("size", SIZE);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .queryNormalTopicByUid(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The else branch also runs when isFirst is true but no listener is set. In that
                // case refreshComplete is called instead of hiding a loading indicator.
                if (isFirst && listener != null)
                    listener.showLoading(false);
                else
                    refreshLayout.refreshComplete();

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    // The error view appears only while the first page is still being requested;
                    // later failures keep the shown items.
                    if (page == 1)
                        topicGridAdapter.showErrorView();
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    if (page == 1)
                        topicGridAdapter.showErrorView();
                    return;
                }
                JSONObject jsonPage = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: 获取Topic完成" + jsonPage.toJSONString());

                List<Topic_1> topicList_ = jsonPage.getJSONArray("list").toJavaList(Topic_1.class);
                hasNextPage = jsonPage.getBoolean("hasNextPage");

                // isAdded guards scheduling, and getActivity is checked again when the callback
                // fires 1000 ms later, in case the fragment was detached in between.
                if (!hasNextPage && isAdded()) {
                    refreshLayout.postDelayed(() -> {
                        if(getActivity() != null)
                        refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                    }, 1000);
                }
                // A missing list ends handling without changing page or the shown view.
                if (topicList_ == null)
                    return;
                if (topicList_.size() != 0) {
                    topicList.addAll(topicList_);
                    // Notifies the range of the rows just appended at the end of the list.
                    topicGridAdapter.showNormalView(topicList.size() - topicList_.size(), topicList_.size());
                    // page advances only when items arrive. For example, page 3 returning 10
                    // topics moves to 4, and an empty or failed reply requests the same page
                    // again.
                    page++;
                } else {
                    // An empty page after the first leaves the existing items and footer as they
                    // are.
                    if (page == 1)
                        topicGridAdapter.showNoDataView();
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirst && listener != null)
                    listener.showLoading(false);
                else
                    refreshLayout.refreshComplete();

                if (page == 1)
                    topicGridAdapter.showErrorView();

                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Loads by offset instead of page, through searchByUid with status 1, and parses the "hits"
     * string of the reply as the topic array.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 1);
        map.put("uId", uId);
        map.put("from", from);
        map.put("size", SIZE);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .searchByUid(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (listener != null)
                    listener.showLoading(false);

                refreshLayout.refreshComplete();

                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    Log.e(TAG, "onResponse: " + response.message());
                    // This loader shows the error view on any failure, whatever the current
                    // offset.
                    topicGridAdapter.showErrorView();
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    topicGridAdapter.showErrorView();
                    return;
                }
                JSONObject jsonPage = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: 获取动态发布信息完成：" + jsonPage);
                List<Topic_1> topicList_ = JSONObject.parseArray(jsonPage.getString("hits"), Topic_1.class);

                if (topicList_.size() > 0) {
                    topicList.addAll(topicList_);
                    topicGridAdapter.showNormalView();

                    // A short page ends paging. For example, 7 hits with SIZE 10 set hasNextPage
                    // to false and schedule the no-more-data footer.
                    if (topicList_.size() < SIZE) {
                        hasNextPage = false;
                        refreshLayout.postDelayed(() -> {
                            if(getActivity() != null)
                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                        }, 1000);
                    }
                    from += SIZE;
                } else {
                    if (from == 0)
                        topicGridAdapter.showNoDataView();
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (listener != null)
                    listener.showLoading(false);

                refreshLayout.refreshComplete();
                topicGridAdapter.showErrorView();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private InteractionListener listener;

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 其他页面操作后返回的数据
        if (resultCode == Activity.RESULT_OK && data != null) {
            Topic_1 topic = data.getParcelableExtra("topic");
            if (topic == null)
                return;
            for (int i = 0; i < topicList.size(); i++) {
                Topic_1 t = topicList.get(i);
                if (TextUtils.equals(topic.getId(), t.getId())) {
                    // A delete or a transfer removes the item, while a change replaces it at the
                    // same index. A match with none of these extras is left unchanged.
                    if (data.getBooleanExtra("EXTRA_TOPIC_DELETE", false) ||
                            data.getBooleanExtra("EXTRA_TOPIC_TRANSFER", false)) {
                        topicList.remove(i);
                        topicGridAdapter.notifyItemRemoved(i);
                        // Rebinds every row from i to the end so their positions stay in step. For
                        // example, removing index 1 from 5 items notifies the range (1, 3).
                        topicGridAdapter.notifyItemRangeChanged(i, topicList.size() - i);
                    } else if (data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false)) {
                        topicList.remove(i);
                        topicList.add(i, topic);
                        topicGridAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    public void updateTopicMoney(Topic_1 topic) {

    }

    /**
     * Replaces the first topic with the same id and redraws that row. If no topic matches, nothing
     * happens. TextUtils.equals counts two null ids as a match.
     */
    public void refresh(Topic_1 topic) {
        for (int i = 0; i < topicList.size(); i++) {
            Topic_1 t = topicList.get(i);
            if (TextUtils.equals(t.getId(), topic.getId())) {
                topicList.set(i, topic);
                topicGridAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes the first topic whose id matches, then rebinds the rows that moved up, the same way
     * onActivityResult does.
     */
    public void topicDelete(Topic_1 topic) {
        for(int i=0;i<topicList.size();i++) {
            Topic_1 t = topicList.get(i);
            if(TextUtils.equals(t.getId(), topic.getId())) {
                topicList.remove(i);
                topicGridAdapter.notifyItemRemoved(i);
                topicGridAdapter.notifyItemRangeChanged(i, topicList.size() - i);
                break;
            }
        }
    }

    /**
     * 是否是临时用户
     * 该 Fragment显示的数据为登录用户的数据 且登录用户类型为 -1
     */
    private boolean isTempUser() {
        // True only when the shown user is the logged-in user and that user's type equals
        // Constant.USER_TYPE_TEMP.
        return TextUtils.equals(uId, loginUser.getuId()) && loginUser.getType() == Constant.USER_TYPE_TEMP;
    }

    public interface InteractionListener {
        void showLoading(boolean isLoading);
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate; without it the local broadcast manager
        // would keep a reference to this receiver.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    public interface ItemClickListener {
        void onItemClick(Topic_1 topic);
    }
}

/*
 * Shows a paged list of posts with pull-to-refresh and load-more. Each load calls
 * PostViewModel.getTopicList with the paging cursor next; results arrive through the LiveData
 * observer set up in onCreate, which replaces or extends topicList and then stores the new cursor.
 * A null or empty next means the first page, so the refresh paths clear it before loading.
 * EventBus delivers a full reload (RefreshPostListEvent) or an in-place update of one post's
 * counts (Post); registration happens in onCreate and ends in onDestroy.
 */
package com.ralneria.coolplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.PostPublishActivity;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.adapter.PostListAdapter;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.event.RefreshPostListEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PostListFragment extends BaseFragment {

    private static final String TAG = PostListFragment.class.getSimpleName();
    private RecyclerView rv_liveRoomList;
    protected InputMethodManager inputMethodManager;
    private LinearLayout ll_addressSelect;
    private TextView tv_city;
    private PostListAdapter topicListAdapter;
    /**
     * Reassigned in onCreate just before the adapter is built on it; after that it is only changed
     * in place, so the adapter always reads this same list.
     */
    private List<Post> topicList = new ArrayList<>();
    private PostViewModel mViewModel;
    private ProgressBar progressBar;
    /**
     * Cursor returned by the last response; the observer reads it before overwriting it to tell a
     * first-page answer from a next-page answer.
     */
    private String next;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicList = new ArrayList<>();
        topicListAdapter = new PostListAdapter(getContext(), topicList);
        // The observer uses the fragment as lifecycle owner, so it is set up once in onCreate
        // rather than per view.
        mViewModel = ViewModelProviders.of(this).get(PostViewModel.class);
        observe();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible again, the cursor is cleared and the first page
        // is reloaded.
        if (!hidden) {
            next = "";
            loadData(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv_liveRoomList = (RecyclerView) view.findViewById(R.id.rl_live_room_list);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        rv_liveRoomList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_liveRoomList.setAdapter(topicListAdapter);
        view.findViewById(R.id.btn_publish).setOnClickListener(v -> {
            mContext.startActivity(new Intent(mContext, PostPublishActivity.class));
        });
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        initRefreshView(view);

        loadData(true);
    }

    void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                next = null;
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false);

            }
        });
    }

    /**
     * Without a network, it ends only the refresh-layout animation that matches the request kind,
     * shows a toast and sends no request. refreshLayout stays null until initRefreshView runs, and
     * events registered in onCreate can arrive before that, hence the null check.
     */
    private void loadData(boolean isOnRefresh) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                if (isOnRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        mViewModel.getTopicList(next, null);
    }

    private void observe() {
        mViewModel.topicListLiveData.observe(this, topicListData -> {
            // A null answer or a null list ends both animations and leaves the list and the cursor
            // unchanged.
            if (topicListData == null || topicListData.getList() == null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                return;
            }
            // next still holds the cursor of the request being answered, because it is overwritten
            // only at the end. Example: a first-page answer whose own next is empty finishes the
            // refresh and also marks load-more as having no more data.
            if (TextUtils.isEmpty(next)) {
                refreshLayout.finishRefresh();
                if (TextUtils.isEmpty(topicListData.getNext())) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                if (TextUtils.isEmpty(topicListData.getNext())) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            // A first-page answer replaces the list; a later page is appended after the existing
            // rows.
            if (TextUtils.isEmpty(next)) {
                topicList.clear();
                topicList.addAll(topicListData.getList());
                topicListAdapter.notifyDataSetChanged();
            } else {
                topicList.addAll(topicListData.getList());
                topicListAdapter.notifyDataSetChanged();
            }
            // Must stay last, because both branches above read the old cursor.
            next = topicListData.getNext();
        });
    }

    @Subscribe
    public void refresh(RefreshPostListEvent event) {
        next = null;
        loadData(true);
    }

    /**
     * Matches by id, copies only likeCount and commentCount onto the listed post and redraws that
     * row; the loop stops at the first match, and a post not in the list is ignored.
     */
    @Subscribe
    public void postChange(Post topic) {
        for (int i = 0; i < topicList.size(); i++) {
            Post post1 = topicList.get(i);
            if (post1.id.equals(topic.id)) {
                topicList.get(i).likeCount = topic.likeCount;
                topicList.get(i).commentCount = topic.commentCount;
                topicListAdapter.notifyItemChanged(i);

                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

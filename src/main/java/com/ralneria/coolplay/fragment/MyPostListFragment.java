/*
 * Shows a paged list of posts for the user id held in a ViewModel shared with the host activity,
 * and lets that user delete their own posts. onCreate builds the adapter, adds the delete menu
 * only when the logged-in user is the target user, subscribes to the ViewModel's LiveData and
 * registers with EventBus. onViewCreated sets up pull-to-refresh and starts the first load.
 * loadData asks the ViewModel for a page using the cursor in next, and the list observer either
 * replaces or appends rows depending on whether that cursor was empty, then stores the new cursor.
 * EventBus events force a full reload or patch the counts of one row.
 */
package com.ralneria.coolplay.fragment;

import android.content.Context;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.PostViewModel;
import com.ralneria.coolplay.adapter.PostListAdapter;
import com.ralneria.coolplay.bean.PostListData;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.event.RefreshPostListEvent;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyPostListFragment extends BaseFragment {

    private static final String TAG = MyPostListFragment.class.getSimpleName();
    private RecyclerView rv_liveRoomList;

    private TextView tv_city;
    private LinearLayout ll_addressSelect;
    private PostViewModel mViewModel;
    /**
     * Replaced in onCreate before the adapter is built; after that it is only changed in place, so
     * the adapter keeps seeing the same list.
     */
    private List<Post> topicList = new ArrayList<>();
    private PostListAdapter topicListAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Paging cursor from the last response; null or empty makes the next response count as a first
     * page that replaces the list.
     */
    private String next;
    private ProgressBar progressBar;
    protected InputMethodManager inputMethodManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so targetUserId and the LiveData are shared with the activity;
        // targetUserId is dereferenced below and must be non-null when onCreate runs.
        mViewModel = ViewModelProviders.of(getActivity()).get(PostViewModel.class);
        topicList = new ArrayList<>();
        topicListAdapter = new PostListAdapter(mContext, topicList);
        // 判断用户是否已经登录，并且判断是当前用户是否为登录用户
        if (Helper.getInstance().isLoggedIn() && mViewModel.targetUserId.equals(UserProfileManager.getInstance().getUserID())) {
            topicListAdapter.setShowMenu(true);
            topicListAdapter.setCallback(new PostListAdapter.Callback() {
                @Override
                public void onMenuClick(int position) {
                    ConfirmDialog dialog = new ConfirmDialog(mContext, "提醒", "确认删除该条逛一逛吗", true);
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void confirm() {
                            // Uses the position captured when the menu was tapped; the row is
                            // removed later, when deletePostSuccess reports the index back.
                            mViewModel.deletePost(topicList.get(position), position);
                        }
                    });
                    dialog.show();
                }
            });
        }
        observe();
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_post_list, container, false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Showing the fragment again clears the cursor so the reply replaces the list instead
            // of appending to it.
            next = "";
            loadData(true);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv_liveRoomList = view.findViewById(R.id.rl_live_room_list);
        tv_city = view.findViewById(R.id.tv_city);

        rv_liveRoomList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_liveRoomList.setAdapter(topicListAdapter);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initRefreshView(view);
        loadData(true);
    }

    void initRefreshView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Null and empty are treated alike by the observer through TextUtils.isEmpty, so
                // this also replaces the list.
                next = null;
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Keeps the current cursor, so the reply is appended after the rows already shown.
                loadData(false);
            }
        });
    }


    private void loadData(final boolean isRefresh) {
        // Offline, only the spinner matching the request kind is stopped; the null check covers
        // calls such as onHiddenChanged that can arrive before onViewCreated assigns
        // refreshLayout.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is not returned here; it arrives later through topicListLiveData.
        mViewModel.getTopicList(next, mViewModel.targetUserId);
    }

    private void observe() {

        mViewModel.topicListLiveData.observe(this, new Observer<PostListData>() {
            @Override
            public void onChanged(PostListData topicListData) {
                // Stops both spinners and leaves the cursor unchanged, so a retry asks for the
                // same page.
                if (topicListData == null || topicListData.getList() == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // For example, a refresh (next empty) whose reply has an empty next finishes the
                // refresh and marks no more data; a load-more with next "p2" whose reply has next
                // "p3" just finishes the load-more.
                if (TextUtils.isEmpty(next)) {
                    refreshLayout.finishRefresh();
                    if (TextUtils.isEmpty(topicListData.getNext())) {
                        // 数据全部加载完毕
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (TextUtils.isEmpty(topicListData.getNext())) {
                        // 数据全部加载完毕
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                // Decided on the old cursor, which is overwritten only at the end; storing the new
                // one earlier would make a first page append.
                if (TextUtils.isEmpty(next)) {
                    topicList.clear();
                    topicList.addAll(topicListData.getList());
                    topicListAdapter.notifyDataSetChanged();
                } else {
                    topicList.addAll(topicListData.getList());
                    topicListAdapter.notifyDataSetChanged();
                }
                next = topicListData.getNext();
            }
        });

        mViewModel.deletePostSuccess.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // The int cast selects remove(int index) rather than remove(Object), which would
                // look for an equal Integer element.
                topicList.remove((int) position);
                topicListAdapter.notifyItemRemoved(position);
            }
        });
    }


    @Subscribe
    public void refresh(RefreshPostListEvent event) {
        // Same path as pull-to-refresh: the cleared cursor makes the reply replace the list.
        next = null;
        loadData(true);
    }


    /**
     * Copies only the like and comment counts into the first row with the same id and redraws just
     * that row; a post not in the list is ignored.
     */
    @Subscribe
    public void postChange(Post post) {
        for (int i = 0; i < topicList.size(); i++) {
            if (topicList.get(i).id.equals(post.id)) {
                topicList.get(i).likeCount = post.likeCount;
                topicList.get(i).commentCount = post.commentCount;
                topicListAdapter.notifyItemChanged(i);
                return;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

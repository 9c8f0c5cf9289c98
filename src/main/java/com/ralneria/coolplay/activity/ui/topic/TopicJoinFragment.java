/*
 * Shows the paged list of users who joined a topic, with pull-to-refresh and load-more. It shares
 * TopicJoinViewModel with its activity, asks it for pages, and merges each delivered page into
 * dataList, which the adapter reads directly. The next field is the cursor: while it is empty, the
 * next page replaces the list; otherwise the page is appended. After each page the cursor becomes
 * that page's own cursor.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TopicJoinUserAdapter;
import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.bean.UserData;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.easeui.widget.MyTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TopicJoinFragment extends BaseFragment {
    private TopicJoinViewModel mViewModel;
    private TopicJoinUserAdapter adapter;
    private RecyclerView rv_joinUsers;
    /**
     * Owned here and handed to the adapter. It is changed in place and never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private List<UserData> dataList = new ArrayList<>();
    /**
     * Paging cursor; null or empty means the next response is a first page.
     */
    private String next;
    private SmartRefreshLayout refreshLayout;

    public static TopicJoinFragment newInstance() {
        return new TopicJoinFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment sees the topic that TopicJoinActivity stored.
        mViewModel = new ViewModelProvider(getActivity()).get(TopicJoinViewModel.class);
        adapter = new TopicJoinUserAdapter(getContext(),dataList);
        // A page kept from an earlier fragment is redelivered on observe and belongs to another cursor.
        final TopicJoinUserListData previousData = mViewModel.userListLiveData.getValue();
        mViewModel.userListLiveData.observe(getActivity(), new Observer<TopicJoinUserListData>() {
            @Override
            public void onChanged(TopicJoinUserListData data) {
                if (null != previousData && data == previousData) {
                    return;
                }
                // A null page follows a failed request: both spinners stop and the list is kept as
                // it was.
                if (null == data) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // An empty cursor means the answer is for a first page or a refresh: stop the
                // refresh spinner, and if the page has no cursor either, there is nothing more to
                // load. For a later page, a missing cursor ends paging; otherwise only the
                // load-more spinner stops.
                if (TextUtils.isEmpty(next)) {
                    refreshLayout.finishRefresh();
                    if (TextUtils.isEmpty(data.getNext())) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (TextUtils.isEmpty(data.getNext())) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                // Example: with next empty and a page of 20 users carrying cursor "c1", the list
                // becomes those 20 rows and next becomes "c1". The following load-more appends the
                // next page.
                if (TextUtils.isEmpty(next)) {
                    dataList.clear();
                    dataList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                } else {
                    dataList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                }
                // Must come last, since the checks above test the cursor of the previous request.
                next = data.getNext();
            }
        });
        // next is still null here, so this asks for the first page.
        mViewModel.getTopicJoinUsers(next);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_join_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rv_joinUsers = view.findViewById(R.id.rv_join_users);
        MyTitleBar title_bar = view.findViewById(R.id.title_bar);
        TextView tv_join_count = view.findViewById(R.id.tv_join_count);
        rv_joinUsers.setAdapter(adapter);
        rv_joinUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        // topic must already be set by the activity, or this dereference throws.
        title_bar.setTitle(mViewModel.topic.getTitle());
        // Appending "" turns the count into text; passing the int alone would make setText treat
        // it as a resource id.
        tv_join_count.setText(mViewModel.topic.getNumberOfJoin() + "");
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing the cursor first makes the observer treat the answer as a fresh first
                // page and replace the list.
                next = "";
                mViewModel.getTopicJoinUsers(next);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Sends the cursor of the last page received.
                mViewModel.getTopicJoinUsers(next);
            }
        });
    }

}

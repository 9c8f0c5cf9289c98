/*
 * Shows one of four topic lists in a pull-to-refresh RecyclerView: the user's own published
 * topics, another user's published topics, the user's collected topics, or the user's joined
 * topics. The list is chosen by dataSourceFromFlag on the activity-scoped MyTopicModel.
 * onCreateView reads that flag, picks a layout manager and adapter, and starts the first load.
 * loadTopicData calls the matching ActivityService endpoint, resets the progress and refresh UI,
 * parses the response's "list" array into Topic objects, and then replaces or appends to
 * topicList, which the adapter shares. Row actions such as cancel and confirm send a status update
 * and patch only that row on success.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.ui.topic.MyTopicModel;
import com.ralneria.coolplay.adapter.MapBottomTopicAdapter;
import com.ralneria.coolplay.adapter.MyCollectionActivityListAdapter;
import com.ralneria.coolplay.adapter.MyJoinActivityListAdapter;
import com.ralneria.coolplay.adapter.MyPublishActivityListAdapter;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.ToastUtil;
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
 * Implements CallbackToOutside so that taps from a topic adapter open TopicDetailsActivity.
 */
public class HomePageTopicFragment extends BaseFragment implements MapBottomTopicAdapter.CallbackToOutside {
    private static final String TAG = HomePageTopicFragment.class.getSimpleName();
    private MaterialSmoothRefreshLayout refreshLayout;
    /**
     * Set by the host through setListener. When it is null, the first load shows no progress bar
     * and leaves refresh enabled.
     */
    protected InteractionListener listener;
    private RecyclerView rl_topicList;
    /**
     * The adapter holds this same list instance, so every change here must be followed by an
     * adapter notify call.
     */
    private List<Topic> topicList = new ArrayList<>();
    /**
     * Set from each response by comparing its item count with size, and checked by onLoadingMore
     * before it loads another page.
     */
    private boolean hasNextPage ;
    /**
     * Starts at 1, is reset to 1 on pull-to-refresh, and goes up after each load that leaves
     * topicList non-empty. It is used to work out the changed range when appending.
     */
    private int page = 1;
    /**
     * Page-size threshold: a response with fewer than 6 topics is treated as the last page.
     */
    private int size = 6;
    private RecyclerView.Adapter topicAdapter;
    private String next = "";
    private MyTopicModel myTopicModel;
    private ImageView iv_noData;
    public interface InteractionListener {
        public void showProgressBar(boolean isFirst);
    }

    public static HomePageTopicFragment newInstance() {
        return new HomePageTopicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hottest_topic,container,false);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rl_topicList =  view.findViewById(R.id.rl_topic_list);
        iv_noData = view.findViewById(R.id.iv_no_data);
        initRefreshLayout();
        // Scoped to the activity so that the flag and targetUserId set by the host are visible
        // here. It must be read before the adapter is chosen below.
        myTopicModel = ViewModelProviders.of(getActivity()).get(MyTopicModel.class);

        // Collected topics and another user's published topics share the two-column grid and the
        // collection adapter.
        if(myTopicModel.dataSourceFromFlag == myTopicModel.FROM_MY_COLLECTION || myTopicModel.dataSourceFromFlag == myTopicModel.FROM_HE_PUBLISH) {
            rl_topicList.setLayoutManager(new GridLayoutManager(mContext,2));
            topicAdapter = new MyCollectionActivityListAdapter(getContext(),topicList);
        }  else if(myTopicModel.dataSourceFromFlag == myTopicModel.FROM_MY_PUBLISH) {
            rl_topicList.setLayoutManager(new LinearLayoutManager(mContext));
            // The user's own published topics get a single-column list whose adapter can request
            // cancellation.
            topicAdapter = new MyPublishActivityListAdapter(getContext(), topicList, new MyPublishActivityListAdapter.CallBack() {
                @Override
                public void cancelActivity(Topic topic,int position) {

                    // Sends only the status field, set to the cancel constant, for this topic's
                    // activity id. On success the row is marked locally instead of reloading the
                    // list.
                    Map<String,Object> statusMap = new HashMap<>();
                    statusMap.put("status",ActivityConstant.TOPIC_STATUS_CANCEL);


                    RetrofitManager.getInstance().createRequest(ActivityService.class).
                            updateActivity(topic.getActivityId(), statusMap).enqueue(new HttpCallBack<String>() {
                        @Override
                        public void onSuccess(@Nullable String s) {
                            topicList.get(position).setStatus(ActivityConstant.TOPIC_STATUS_CANCEL);
                            topicAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onError(int code,@Nullable String msg) {

                            ToastUtil.show(msg);
                        }
                    });
                }
            });
        } else {
            // Covers the joined-topics case and any flag value not matched above.
            rl_topicList.setLayoutManager(new GridLayoutManager(mContext,2));
            topicAdapter = new MyJoinActivityListAdapter(getContext(),topicList,new MyJoinActivityListAdapter.CallBack(){
                @Override
                public void onConfirm(String activityId,int position) {
                    confirmComplete(activityId,position);
                }
            });
        }
        rl_topicList.setAdapter(topicAdapter);
        // The first load both replaces the list and uses the progress bar instead of the refresh
        // indicator.
        loadTopicData(true,true);
        return view;
    }

    /**
     * Posts status 4 for the activity together with the logged-in user's id. On success it shows a
     * toast and sets status 4 on the row at position. An HTTP failure or empty body is only
     * logged, and a server-side error is shown as a toast.
     */
    private void confirmComplete(String activityId,int position) {


        Map<String,Object> postPram = new HashMap<>();
        postPram.put("status",4);

        RetrofitManager.getInstance().createRequest(ActivityService.class).
                confirmActivity(activityId,UserProfileManager.getInstance().getUserID(),postPram)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            return;
                        }
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            showToast_v1(result.getErrMsg());
                            return;
                        }
                        showToast_v1("确认成功");
                        topicList.get(position).setStatus(4);
                        topicAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {

                    }
                });

    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * isRefresh chooses between replacing and appending to topicList. isFirst marks the initial
     * load, which drives the host's progress bar rather than the refresh animation.
     */
    private void loadTopicData(boolean isRefresh,boolean isFirst) {
        // When offline on a user-started refresh, refreshComplete stops the spinner that the pull
        // gesture began.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (isFirst)
                showToast_v1(getString(R.string.network_anomalies));
            else {
                refreshLayout.refreshComplete();
                showToast_v1(getString(R.string.network_anomalies));
            }
            return;
        }
        // Refresh is disabled during the first load so a pull cannot start a second request while
        // the progress bar is showing.
        if (isFirst && listener != null) {
            refreshLayout.setDisableRefresh(true);
            listener.showProgressBar(true);
        }

        Call<CommonResult> resultCall  = null;
        ActivityService activityService = RetrofitManager.getInstance().createRequest(ActivityService.class);
        // Own published topics send from=me with the user's id. Another user's topics send empty
        // params with targetUserId.
        if(myTopicModel.dataSourceFromFlag == myTopicModel.FROM_MY_PUBLISH) {
            //自己发布的
            Map<String,Object> params = new HashMap<>();
            params.put("from","me");
            resultCall = activityService.getMyPublishTopics(UserProfileManager.getInstance().getLoginUserInfo().getuId(),params);
        } else if(myTopicModel.dataSourceFromFlag == myTopicModel.FROM_HE_PUBLISH) {
            //别人发布的
            Map<String,Object> params = new HashMap<>();
            resultCall = activityService.getMyPublishTopics(myTopicModel.targetUserId,params);
        } else if(myTopicModel.dataSourceFromFlag == myTopicModel.FROM_MY_COLLECTION) {
            //自己收藏的
           resultCall = activityService.getMyCollectionTopics(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }
        else {
            //自己报名的
            resultCall = activityService.getMyJoinTopics(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }

        resultCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Undoes the setup above. If this is the first load but no listener was set, it
                // calls refreshComplete instead.
                if (isFirst && listener != null) {
                    refreshLayout.setDisableRefresh(false);
                    listener.showProgressBar(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null) {
                    return;
                }
                if (result.isError()) {
                    Log.e(TAG, result.getErrMsg());
                    return;
                }
                Object data = result.getData();
                // Null data on a later load means there is nothing more, so the footer changes and
                // paging stops. On the first load it simply returns.
                if (data == null) {
                    if (isFirst) return;
                    changeFooter();
                    hasNextPage = false;
                    return;
                }
                // data is expected to be a JSON object holding "list" and "next". Any other type
                // makes this cast throw.
                JSONObject pageInfo = (JSONObject) data;
                JSONArray topics = pageInfo.getJSONArray("list");
                // The no-data image is shown whenever a response has an empty list, and nothing in
                // this class hides it again.
                if(topics.size() == 0)
                    iv_noData.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: " + topics.toJSONString());
                next = pageInfo.getString("next");
                List<Topic> list = null;
                try {
                    list = topics.toJavaList(Topic.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the topics can't be parsed, the request leaves topicList and the paging state
                // untouched.
                if (list == null) return;
                int topicCount = list.size();
                // An empty result ends paging. Only a refresh also clears the rows that were shown
                // before.
                if (topicCount == 0 && refreshLayout != null) {
                    hasNextPage = false;
                    changeFooter();
                    // An empty refresh still drops the topics shown before it.
                    if (isRefresh) {
                        topicList.clear();
                        topicAdapter.notifyDataSetChanged();
                    }
                    return;
                } else if (topicCount < size && refreshLayout != null){
                    hasNextPage = false;
                    changeFooter();
                } else {
                    hasNextPage = true;
                }
                // A refresh drops old rows before adding the new page, so the result holds only
                // this response.
                if (isRefresh) topicList.clear();
                topicList.addAll(list);
                if (topicList.size() != 0) {
                    if (isRefresh) topicAdapter.notifyDataSetChanged();
                    else topicAdapter.notifyItemRangeChanged((page - 1) * size, topicCount);
                    // Moves to the next page only after rows were actually added.
                    page ++;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A network failure only resets the progress or refresh UI and leaves the list and
                // paging state as they were.
                if (isFirst && listener != null) {
                    refreshLayout.setDisableRefresh(false);
                    listener.showProgressBar(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Waits 1000 ms before swapping in NoMoreDataFooter. The getActivity check skips the swap if
     * the fragment has been detached by then.
     */
    private void changeFooter() {
        refreshLayout.postDelayed(() -> {
            if (getActivity() != null) {
                refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
            }
        }, 1000);
    }


    /**
     * Turns on pull-to-refresh only: load-more, auto-load-more and over-scroll are all turned off.
     */
    void initRefreshLayout() {

        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Resets paging and puts back the MaterialFooter that changeFooter may have
                // replaced, then reloads as a refresh.
                page = 1;
                refreshLayout.setFooterView(new MaterialFooter(getActivity()));
                loadTopicData(true,false);
            }

            @Override
            public void onLoadingMore() {
                // Appends the next page only when the last response was full. Otherwise it just
                // ends the loading state.
                if (hasNextPage)
                    loadTopicData(false,false);
                else
                    refreshLayout.refreshComplete();
            }
        });
    }

    @Override
    public void jumpPage(Topic_1 topic) {
        Intent intent = new Intent(getContext(), TopicDetailsActivity.class);
        intent.putExtra("topic",topic);
        startActivityForResult(intent,1);
    }

    @Override
    public void commentJumpPage(Topic_1 topic) {

        // Same as jumpPage, but also sets EXTRA_INFO_MESSAGE to "comment" so the details screen is
        // opened for commenting.
        Intent intent = new Intent(getContext(), TopicDetailsActivity.class);
        intent.putExtra("topic",topic);
        intent.putExtra("EXTRA_INFO_MESSAGE","comment");
        startActivityForResult(intent,1);
    }
}

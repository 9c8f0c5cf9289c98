/*
 * Shows a vertical list of hottest topics, first from a preference cache and then page by page
 * from a Retrofit request. onCreateView builds the list and starts the first load.
 * loadHottestTopicData serves the first load, pull-to-refresh and load-more, and its reply handler
 * keeps page, hasNextPage, the list and the cache in step. A scroll listener pauses any playing
 * video in a row that leaves the screen, and results from the topic details screen update or
 * remove the matching row in place. The host follows first-load progress through
 * InteractionListener.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONArray;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.adapter.MapBottomTopicAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.PreferenceManager;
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
 * Acts as the adapter's callback target, so taps on a topic or on its comment button open the
 * details screen for a result.
 */
public class HottestTopicFragment extends BaseFragment implements MapBottomTopicAdapter.CallbackToOutside {

    private static final String TAG = HottestTopicFragment.class.getSimpleName();

    /**
     * Backing list shared with the adapter; it is changed here and the adapter is then told which
     * range changed.
     */
    private List<Topic_1> topicList = new ArrayList<>();

    /**
     * One-based number of the next page to request. It is reset to 1 on a successful first load or
     * refresh and goes up by one after each non-empty reply.
     */
    private int page = 1;

    /**
     * Page size sent with each request; it is also used to detect the last page and to work out
     * the range the adapter shows.
     */
    private int size = 10;

    /**
     * Set from each reply and true only when a full page came back, so load-more stops asking once
     * a short or empty page arrives.
     */
    private boolean hasNextPage;

    private MaterialSmoothRefreshLayout refreshLayout;

    private RecyclerView rl_topicList;

    private MapBottomTopicAdapter topicAdapter;

    /**
     * Adapter position of the first visible row at the last recorded scroll event. Starting at -1
     * makes the first scroll event take the first branch and record the visible views.
     */
    private int _firstItemPosition = -1;

    private int _lastItemPosition;

    /**
     * Row views that were first and last on screen at the last recorded scroll event; these are
     * the ones checked for a playing video when they scroll away.
     */
    private View fistView;

    private View lastView;

    protected InteractionListener listener;

    public static HottestTopicFragment newInstance() {
        return new HottestTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hottest_topic, container, false);

        refreshLayout = (MaterialSmoothRefreshLayout) view.findViewById(R.id.refresh_layout);
        rl_topicList = (RecyclerView) view.findViewById(R.id.rl_topic_list);
        initRefreshLayout();

        // The list is rebuilt each time the view is created and filled first from the cached first
        // page, so the screen is not empty while the request runs.
        topicList.clear();
        page = 1;
        List<Topic_1> cache = PreferenceManager.getInstance().getHottestTopicCache();
        if (cache != null) {
            topicList.addAll(cache);
        }
        topicAdapter = new MapBottomTopicAdapter(getContext(), topicList);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rl_topicList.setLayoutManager(linearLayoutManager);
        rl_topicList.setAdapter(topicAdapter);
        // Compares the new visible range with the recorded one. If the first visible position
        // grew, the old first row left at the top and its video is paused; if the last visible
        // position shrank, the old last row left at the bottom. Example: rows 0 to 3 recorded and
        // rows 1 to 4 now visible gives 0 < 1, so the view that held row 0 is checked. Either
        // branch then refreshes the recorded positions and edge views.
        rl_topicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int currentFirstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                int currentLastVisible = linearLayoutManager.findLastVisibleItemPosition();
                int childCount = linearLayoutManager.getChildCount();

                if (_firstItemPosition < currentFirstVisible) {
                    checkAndPauseVideoView(fistView);
                    _firstItemPosition = currentFirstVisible;
                    _lastItemPosition = currentLastVisible;
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                } else if (_lastItemPosition > currentLastVisible) {
                    checkAndPauseVideoView(lastView);
                    _firstItemPosition = currentFirstVisible;
                    _lastItemPosition = currentLastVisible;
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                }
            }
        });
        topicAdapter.setCallbackToOutside(this);

        // isFirst is true only on this call, which sends progress to the host's progress bar
        // instead of the refresh layout.
        loadHottestTopicData(false, true);

        return view;
    }

    /**
     * Finds the player inside the given row and acts only when it is playing: resetProgressAndTime
     * clears that player's position, then JzvdStd.resetAllVideos stops playback. A null view, as
     * on the first scroll, is ignored.
     */
    private void checkAndPauseVideoView(View view) {
        if (view == null) {
            return;
        }
        Jzvd jzvd = view.findViewById(
                R.id.video_player);
        // 判断是否处于播放状态
        if (jzvd != null && jzvd.state == Jzvd.STATE_PLAYING) {
            jzvd.resetProgressAndTime();
            JzvdStd.resetAllVideos();
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }


    /**
     * When offline, a first load shows the adapter's error view, while other loads only end the
     * refresh animation; both show a toast. During a first load with a listener, pull-to-refresh
     * is disabled and the host's progress bar is shown until the reply or failure undoes both.
     * Without a listener, the reply path falls back to refreshComplete.
     */
    private void loadHottestTopicData(boolean isRefresh, boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (isFirst) {
                topicAdapter.showErrorView();
                showToast_v1(getString(R.string.network_anomalies));
            } else {
                refreshLayout.refreshComplete();
                showToast_v1(getString(R.string.network_anomalies));
            }
            return;
        }
        if (isFirst && listener != null) {
            refreshLayout.setDisableRefresh(true);
            listener.showProgressBar(true);
        }

        Map<String, Object> param = new HashMap<>();
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        param.put("page", isRefresh ? 1 : page);
        param.put("size", size);

        TopicService topicService = RetrofitManager.getInstance().createRequest(TopicService.class);
        Call<CommonResult> call = topicService.queryHottestTopic(param);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFirst && listener != null) {
                    refreshLayout.setDisableRefresh(false);
                    listener.showProgressBar(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult body = response.body();
                if (!response.isSuccessful() || body == null) {
                    topicAdapter.showErrorView();
                    return;
                }
                // A reply flagged as an error is logged and shown as the error view, and no paging
                // state changes.
                if (body.isError()) {
                    Log.e(TAG, body.getErrMsg());
                    topicAdapter.showErrorView();
                    return;
                }

                Object data = body.getData();
                // A null data field means no topics: on a first load that shows the empty view,
                // otherwise it ends paging.
                if (data == null) {
                    if (isFirst) {
                        topicAdapter.showNoDataView();
                    } else {
                        changeFooter();
                        hasNextPage = false;
                    }
                    return;
                }
                JSONArray array = (JSONArray) data;
                Log.d(TAG, "onResponse: " + array.toJSONString());

                // A conversion failure leaves topics null, which is handled like an empty page and
                // ends paging.
                List<Topic_1> topics = null;
                try {
                    topics = array.toJavaList(Topic_1.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (topics == null || (topics.size() == 0 && refreshLayout != null)) {
                    hasNextPage = false;
                    changeFooter();
                    return;
                }

                // A short page ends paging. With size 10, a reply of 7 topics sets hasNextPage
                // false and swaps in the no-more-data footer, while exactly 10 keeps it true.
                if (topics.size() < size && refreshLayout != null) {
                    hasNextPage = false;
                    changeFooter();
                } else {
                    hasNextPage = true;
                }

                // First load and refresh replace the list and restart numbering at page 1, which
                // must happen before page is used below.
                if (isRefresh || isFirst) {
                    topicList.clear();
                    page = 1;
                }
                topicList.addAll(topics);
                if (topicList.size() == 0) {
                    topicAdapter.showNoDataView();
                } else {
                    // Gives the adapter the range page*size-size, size. On page 2 with size 10
                    // that is start 10, count 10. page then moves on to the next page to request.
                    topicAdapter.showNormalView(page * size - size, size);
                    page += 1;
                }
                // Only the first page from a first load or refresh is cached, so the cache holds
                // what onCreateView shows next time.
                if (isFirst || isRefresh) {
                    PreferenceManager.getInstance().setHottestTopicCache(topics);
                }

            }

            // Undoes the same progress state as onResponse and shows the error view. page and
            // hasNextPage keep their values, so a later load-more retries the same page.
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirst && listener != null) {
                    refreshLayout.setDisableRefresh(false);
                    listener.showProgressBar(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure", t);
                topicAdapter.showErrorView();
            }
        });
    }

    /**
     * Swaps in NoMoreDataFooter after a one-second delay; the activity check skips the swap if the
     * fragment has been detached in the meantime.
     */
    private void changeFooter() {
        refreshLayout.postDelayed(() -> {
            // 切换footer
            if (getActivity() != null) {
                refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
            }
        }, 1000L);
    }

    /**
     * Turns on both pull-to-refresh and load-more without overscroll; the listeners below map them
     * onto loadHottestTopicData.
     */
    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Requests page 1 and puts back the loading footer, since changeFooter may have
                // swapped in NoMoreDataFooter.
                refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                loadHottestTopicData(true, false);
            }

            @Override
            public void onLoadingMore() {
                // Without a next page, no request is made and the load-more animation is simply
                // ended.
                if (hasNextPage) {
                    loadHottestTopicData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });

    }

    /**
     * Applies the result of the details screen opened by jumpPage or commentJumpPage, matching the
     * returned topic by id; the request code is not checked. A delete or back-out flag removes the
     * row and rebinds every row after it so their positions stay right. A change flag replaces the
     * topic at the same index. With no matching id or no flag, nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Topic_1 intentTopic = data.getParcelableExtra("topic");
        if (intentTopic == null) {
            return;
        }
        for (int i = 0; i < topicList.size(); i++) {
            Topic_1 topic = topicList.get(i);
            if (TextUtils.equals(intentTopic.getId(), topic.getId())) {
                if (data.getBooleanExtra("EXTRA_TOPIC_DELETE", false) ||
                        data.getBooleanExtra("EXTRA_TOPIC_BACK_OUT", false)) {
                    topicList.remove(i);
                    topicAdapter.notifyItemRemoved(i);
                    topicAdapter.notifyItemRangeChanged(i, topicList.size() - i);
                    return;
                } else if (data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false)) {
                    topicList.remove(i);
                    topicList.add(i, intentTopic);
                    topicAdapter.notifyItemChanged(i);
                    return;
                }
                break;
            }
        }
    }

    @Override
    public void jumpPage(Topic_1 topic) {
        // Opens the details screen for a result with request code 1, so onActivityResult can
        // update the list.
        startActivityForResult(new Intent(getContext(), TopicDetailsActivity.class).putExtra("topic", topic), 1);
    }

    @Override
    public void commentJumpPage(Topic_1 topic) {
        // Same as jumpPage, but adds an extra saying the details screen was opened from the
        // comment button.
        startActivityForResult(
                new Intent(getContext(), TopicDetailsActivity.class)
                        .putExtra("topic", topic)
                        .putExtra("EXTRA_INFO_MESSAGE", "comment"),
                1);
    }

    /**
     * Implemented by the host to show or hide its progress bar while the first load runs.
     */
    public interface InteractionListener {

        void showProgressBar(boolean isShow);
    }
}

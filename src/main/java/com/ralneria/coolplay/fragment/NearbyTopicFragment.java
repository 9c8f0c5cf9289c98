/*
 * Shows topics near the device's location in a paged, pull-to-refresh list that first shows a
 * cached copy of the last first page. onCreateView fills the list from that cache and registers
 * for a location fix; locationSuccess stores the coordinates, runs the first search and
 * unregisters. nearbySearch sends the coordinates, page and size, then replaces the list on a
 * first load or refresh, or appends on load-more, advancing page and deciding hasNextPage from the
 * reported total. A scroll listener stops a playing video in rows that leave the screen, and
 * results from the topic details screen update or remove the matching row.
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

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.adapter.MapBottomTopicAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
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
 * @Description 附近主题Fragment
 */

public class NearbyTopicFragment extends BaseFragment
        implements MapBottomTopicAdapter.CallbackToOutside,
        LocationUtil.LocationListener {

    private static final String TAG = NearbyTopicFragment.class.getSimpleName();

    /**
     * Rows shown by topicAdapter, which receives this list in onCreateView; each change here is
     * followed by an adapter notify or show call.
     */
    private List<Topic_1> topicList = new ArrayList<>();
    private MapBottomTopicAdapter topicAdapter;

    private RecyclerView rl_topicList;
    private MaterialSmoothRefreshLayout refreshLayout;

    /**
     * The next page to request, starting at 1. It is reset to 1 when a pull-to-refresh succeeds and
     * advanced only after a non-empty page is added.
     */
    private int page = 1;
    /**
     * Page size, used in the request, in the hasNextPage test and in the start index passed to
     * showNormalView.
     */
    private int size = 10;
    /**
     * Set only from a successful reply, so it is false until the first search answers and
     * load-more before then just stops the spinner.
     */
    private boolean hasNextPage;
    /**
     * Null until the first location fix; while null, nearbySearch only shows a toast and sends
     * nothing.
     */
    private LatLng locationLatLon;

    protected InteractionListener listener;

    public static NearbyTopicFragment newInstance() {
        return new NearbyTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hottest_topic, container, false);
        refreshLayout = (MaterialSmoothRefreshLayout) view.findViewById(R.id.refresh_layout);
        rl_topicList = (RecyclerView) view.findViewById(R.id.rl_topic_list);

        initRefreshLayout();

        // Shows the first page saved by the last first load or refresh before any network reply,
        // so the list is not empty while location and search are pending.
        List<Topic_1> cacheTopicList = PreferenceManager.getInstance().getNearbyTopicCache();
        if (cacheTopicList != null) {
            topicList.addAll(cacheTopicList);
        }
        topicAdapter = new MapBottomTopicAdapter(getContext(), topicList);

        // 设置布局manager
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rl_topicList.setLayoutManager(linearLayoutManager);
        rl_topicList.setAdapter(topicAdapter);
        // Tracks the first and last visible rows; when a row leaves the top or the bottom of the
        // screen, any video playing in it is stopped.
        rl_topicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                int childCount = linearLayoutManager.getChildCount();
                // _firstItemPosition starts at -1, so the first scroll with a visible item takes
                // this branch with fistView still null, which only records the current edge views.
                if (_firstItemPosition < firstItemPosition) {
                    //当期条目的前一个已经不是上一个被看到的了，说明进入下一个条目了，直接赋值，然后关闭老条目
                    checkAndPauseVideoView(fistView);
                    _firstItemPosition = firstItemPosition;
                    _lastItemPosition = lastItemPosition;
                    // The first and last attached children are kept so that the next boundary
                    // crossing can check the view that just left the screen.
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                } else if (_lastItemPosition > lastItemPosition) {
                    //当期条目的下一个已经不是上一个被看到的了，说明退到上一个条目了，直接赋值，然后关闭老条目
                    checkAndPauseVideoView(lastView);
                    _firstItemPosition = firstItemPosition;
                    _lastItemPosition = lastItemPosition;
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                }
            }
        });

        topicAdapter.setCallbackToOutside(this);
        location();
        return view;
    }

    private int _lastItemPosition;
    private int _firstItemPosition = -1;

    private View fistView;
    private View lastView;

    /**
     * Null is accepted because the edge views are unset until the first scroll; rows without a
     * video_player view are ignored.
     */
    private void checkAndPauseVideoView(View view) {
        if (view == null) return;

        JzvdStd videoPlayer = view.findViewById(R.id.video_player);
        // 正在播放时重置所有视频
        if (videoPlayer != null && videoPlayer.state == Jzvd.STATE_PLAYING) {
            videoPlayer.resetProgressAndTime();
            // resetAllVideos stops every player, not only the one in this row.
            JzvdStd.resetAllVideos();
        }
    }

    private void location() {
        // The listener stays registered until locationSuccess, onLocationFail or onDestroy clears
        // it.
        LocationUtil.getInstance().setLocationListener(this);
    }

    /**
     * isRefresh is true only for pull-to-refresh and isFirst only for the search run by
     * locationSuccess; load-more passes false for both and appends the next page.
     */
    private void nearbySearch(final boolean isRefresh, final boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // The first search is not started by the refresh layout, so there is no refresh in
            // progress to complete.
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // After a failed location fix this stays null, so every later pull-to-refresh ends here
        // with the toast.
        if (locationLatLon == null) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.unable_to_get_loaction));
            return;
        }

        // 请求网络搜索
        Map<String, Object> params = new HashMap<>();
        params.put("lat", locationLatLon.latitude);
        params.put("lon", locationLatLon.longitude);
        params.put("distance", 10);
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        final int requestPage = isRefresh ? 1 : page;
        params.put("page", requestPage); // page初始值为1
        Log.d(TAG, "page: 第" + requestPage + "页数据");
        params.put("size", size);
        RetrofitManager.getInstance()
                .createRequest(TopicService.class)
                .nearbySearch(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (!isFirst) {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        // A reply that has no body, an HTTP error or an error flag shows the error
                        // view and leaves the list, page and hasNextPage as they were.
                        if (response.isSuccessful() && result != null) {
                            if (!result.isError()) {
                                JSONObject jsonObject = (JSONObject) result.getData();
                                Log.d(TAG, "ES附近搜索完成" + jsonObject);
                                List<Topic_1> allTopicList = JSONObject.parseArray(jsonObject.getString("hits"), Topic_1.class);
                                Integer total = jsonObject.getJSONObject("total").getInteger("value");

                                Log.d(TAG, "total: 全部主题共" + total + "条");
                                // Example with size 10 and total 25: page 1 gives 10 < 25 and page
                                // 2 gives 20 < 25, so both allow more, while page 3 gives 30 < 25,
                                // false, and the no-more-data footer is shown.
                                hasNextPage = requestPage * size < total;
                                if (!hasNextPage) {
                                    // The footer swap runs after one second and is skipped if the
                                    // fragment is no longer attached to an activity by then.
                                    refreshLayout.postDelayed(() -> {
                                        if (getActivity() != null) {
                                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                        }
                                    }, 1000);
                                }
                                // An empty page leaves the current rows and page unchanged, even
                                // on a refresh, and only switches the adapter to its no-data view.
                                if (allTopicList != null && allTopicList.size() != 0) {
                                    // Clearing here drops the cached rows shown since
                                    // onCreateView, so the fresh first page replaces them instead
                                    // of being appended.
                                    if (isRefresh || isFirst) {
                                        topicList.clear();
                                        page = 1;
                                    }
                                    // 合并数据集合
                                    topicList.addAll(allTopicList);
                                    Log.d(TAG, "共" + topicList.size() + "条" + jsonObject);
                                    if (topicList.size() != 0) {
                                        // The start index is that of the page just added: after a
                                        // first load page is 1, so rows from 0 are shown, then
                                        // page becomes 2 and the next load-more passes 10.
                                        topicAdapter.showNormalView(page * size - size, size);
                                        page++;
                                    } else {
                                        topicAdapter.showNoDataView();
                                    }
                                    // Only the page just received is cached, never the rows
                                    // appended by load-more.
                                    if (isFirst || isRefresh) {
                                        // 初始化或刷新时缓存本次数据
                                        PreferenceManager.getInstance().setNearbyTopicCache(allTopicList);
                                    }
                                } else {
                                    topicAdapter.showNoDataView();
                                }
                            } else {
                                Log.e(TAG, "ES附近搜索失败：" + result.getErrMsg());
                                topicAdapter.showErrorView();
                            }
                        } else {
                            Log.e(TAG, "ES附近搜索失败：" + response.message());
                            topicAdapter.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (!isFirst) {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        // A transport failure keeps the rows already shown and, as on a failed
                        // reply, leaves page unchanged for the next attempt.
                        topicAdapter.showErrorView();
                    }
                });
    }

    /**
     * Called from onCreateView before the adapter exists; the listeners only call nearbySearch,
     * which needs refreshLayout and topicAdapter to be set.
     */
    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Request the first page and restore the loading footer that the no-more-data
                // footer may have replaced.
                refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                nearbySearch(true, false);
            }

            @Override
            public void onLoadingMore() {
                // With no next page nothing is requested and the load-more spinner is closed at
                // once.
                if (hasNextPage) {
                    nearbySearch(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result carrying a topic extra is matched
        // against the list by id.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 更新或删除主题
            Topic_1 resultTopic = data.getParcelableExtra("topic");
            if (resultTopic == null) return;
            for (int i = 0; i < topicList.size(); i++) {
                Topic_1 topic = topicList.get(i);
                if (TextUtils.equals(resultTopic.getId(), topic.getId())) {
                    if (data.getBooleanExtra("EXTRA_TOPIC_DELETE", false) || data.getBooleanExtra("EXTRA_TOPIC_BACK_OUT", false)) {
                        topicList.remove(i);
                        topicAdapter.notifyItemRemoved(i);
                        // Rows after the removed one move up a position, so they are rebound as
                        // well.
                        topicAdapter.notifyItemRangeChanged(i, topicList.size() - i);

                    } else if (data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false)) {
                        topicList.remove(i);
                        topicList.add(i, resultTopic);
                        topicAdapter.notifyItemChanged(i);
                    }
                    // Only the first row with a matching id is changed.
                    break;
                }
            }
        }
    }

    /**
     * Replaces the first row whose id matches; resultTopic must not be null because its id is read
     * for every row, and an unknown id changes nothing.
     */
    public void refreshTopic(Topic_1 resultTopic) {
        for (int i = 0; i < topicList.size(); i++) {
            Topic_1 topic = topicList.get(i);
            if (TextUtils.equals(topic.getId(), resultTopic.getId())) {
                topicList.set(i, resultTopic);
                topicAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void locationSuccess(MyLocation myLocation) {
        double latitude = myLocation.getLatitude();
        double longitude = myLocation.getLongitude();
        locationLatLon = new LatLng(latitude, longitude); // 经度：longitude 纬度：latitude
        nearbySearch(false, true); // 开启事件查询最新数据
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        // No search runs after a failure, so the cached rows stay on screen.
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void jumpPage(Topic_1 topic) {
        // Request code 1 returns to onActivityResult, which applies deletes and edits made on the
        // details screen.
        startActivityForResult(new Intent(getActivity(), TopicDetailsActivity.class)
                .putExtra("topic", topic), 1);
    }

    @Override
    public void commentJumpPage(Topic_1 topic) {
        // The extra comment marker is the only difference from jumpPage.
        startActivityForResult(new Intent(getActivity(), TopicDetailsActivity.class)
                .putExtra("topic", topic)
                .putExtra("EXTRA_INFO_MESSAGE", "comment"), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops a fix that arrives after the fragment is destroyed from
        // reaching it.
        LocationUtil.getInstance().clear(this);
    }

    /**
     * Host callback for showing or hiding a progress bar, stored by setListener.
     */
    public interface InteractionListener {
        void showProgressBar(boolean isShow);
    }
}

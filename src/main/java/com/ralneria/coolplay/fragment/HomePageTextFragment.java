/*
 * Shows a paged, pull-to-refresh list of topics under three titles: hottest, nearby and attention.
 * onCreateView wires the views, registers for a location fix and loads page one of the hottest
 * list. Tapping a title restyles the three titles, sets currentMode and resets page, and for the
 * hottest and nearby titles starts that tab's load. Both loaders send page and size to
 * TopicService through Retrofit, and their callbacks append into the shared topicList that
 * HomePageTopicAdapter renders, advance page and set hasNextPage, which the load-more listener
 * checks. A topic edited elsewhere comes back through onActivityResult and replaces its matching
 * row.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.TopicPublishActivity;
import com.ralneria.coolplay.activity.TopicSearchActivity;
import com.ralneria.coolplay.adapter.HomePageTopicAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.service.TopicService;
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
 * Acts as its own click handler for the search bar, the publish and switch icons and the three
 * titles. It is also a LocationUtil listener that takes one fix and then unregisters.
 */
public class HomePageTextFragment extends BaseFragment implements View.OnClickListener, LocationUtil.LocationListener {
    private static final String TAG = HomePageTextFragment.class.getSimpleName();
    private View view;

    private RelativeLayout rl_search;
    private ImageView switch_text;
    private ImageView iv_release;
    /**
     * Supplied by the host through setListener; while it is still null the switch icon does
     * nothing.
     */
    private MainActivity.ChangeFragmentListener listener;
    private RecyclerView textListRecyclerView;
    private TextView tv_first_title;
    private TextView tv_second_title;
    private TextView tv_third_title;
    private HomePageTopicAdapter topicAdapter;
    /**
     * Loaders clear and append this same instance, which was handed to topicAdapter at creation,
     * and refreshTopic replaces entries in it by index.
     */
    private List<Topic_1> topicList = new ArrayList<>();
    /**
     * Reset to 1 on tab switch and after a successful pull-to-refresh. Incremented only after a
     * successful load that returned items, so a failed or empty request retries the same page.
     */
    private int page = 1; // 默认查询第一页的数据 当加载更多时+1；
    /**
     * Sent as the page size and also used to judge the last page: a hottest reply shorter than
     * this, or a nearby page whose end reaches total, turns off load-more.
     */
    private int size = 10; // 默认每次请求10条数据
    /**
     * False until a successful response sets it, so a load-more gesture before the first reply
     * only stops the indicator.
     */
    private boolean hasNextPage; // 下面是否还有数据 只有在加载下一页数据时查询
    /**
     * Stays null until locationSuccess runs; nearbySearch makes no request while it is null.
     */
    private LatLng locationLatLon; // 当前定位的位置
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;
    protected boolean hidden; // 当前Fragment是否被隐藏了
    private static final int MODE_HOTEST = 0;    // 最热的按钮模式
    private static final int MODE_NEARBY = 1;    // 附近的按钮模式
    private static final int MODE_ATTENTION = 2;    // 关注的按钮模式
    /**
     * Starts at 0, so the initial hottest load from onCreateView passes its mode check. It picks
     * the loader for refresh and load-more, and each callback compares against it to drop replies
     * for a tab the user has left.
     */
    private int currentMode; // 0：最热，1：附近，2:关注
    public final static int REQUESTCODE_EDIT_TOPIC = 1; // 跳转编辑页面的requestCode

    public void setListener(MainActivity.ChangeFragmentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_page_text_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        switch_text = (ImageView) view.findViewById(R.id.iv_switch);
        switch_text.setOnClickListener(this);
        iv_release = (ImageView) view.findViewById(R.id.iv_release);
        iv_release.setOnClickListener(this);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        tv_first_title = (TextView) view.findViewById(R.id.tv_first_title);
        tv_second_title = (TextView) view.findViewById(R.id.tv_second_title);
        tv_third_title = (TextView) view.findViewById(R.id.tv_third_title);
        rl_search.setOnClickListener(this);
        tv_first_title.setOnClickListener(this);
        tv_second_title.setOnClickListener(this);
        tv_third_title.setOnClickListener(this);
        textListRecyclerView = (RecyclerView) view.findViewById(R.id.text_list);
        refreshLayout = (MaterialSmoothRefreshLayout) view.findViewById(R.id.refresh_layout);
        initRefreshLayout();
        // Registers for a fix now; the nearby tab can query only after that fix has arrived
        // through locationSuccess.
        location();
        // The adapter receives topicList itself; the loaders change that list and then call
        // showNormalView.
        topicAdapter = new HomePageTopicAdapter(getContext(), topicList);
        textListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        textListRecyclerView.setAdapter(topicAdapter);
        // The empty state stays until a load succeeds with items.
        topicAdapter.showNoDataView();
        // isRefresh false with page still 1 asks for page 1, and isFirst true uses the progress
        // bar instead of the refresh indicator. A successful reply appends to the empty list and
        // moves page to 2.
        loadHottestTopicData(false, true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void location() {
        // LocationUtil keeps this fragment as listener until locationSuccess, onLocationFail or
        // onDestroy calls clear.
        LocationUtil.getInstance().setLocationListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // The host may not have set a listener yet; in that case the tap is ignored.
                if (listener == null) {
                    return;
                }
                listener.onChangeFragment();
                break;
            case R.id.iv_release:
                startActivity(new Intent(getActivity(), TopicPublishActivity.class));
                break;
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), TopicSearchActivity.class));
                break;
            case R.id.tv_first_title:
                // The tapped title gets the on_the_show_title size and the dark colour, the other
                // two the smaller size and grey; each title case repeats this pattern for its own
                // title.
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_first_title.setTextColor(Color.parseColor("#2e2e2e"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_second_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_third_title.setTextColor(Color.parseColor("#8E8E8E"));
                currentMode = MODE_HOTEST;
                // A fresh MaterialFooter replaces any NoMoreDataFooter left by the previous tab's
                // last page.
                refreshLayout.setFooterView(new MaterialFooter(getActivity()));
                // The call below also passes isRefresh true, so page 1 is requested, and the list
                // is cleared only when the reply arrives.
                page = 1;
                loadHottestTopicData(true, true);
                break;
            case R.id.tv_second_title:
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_first_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_second_title.setTextColor(Color.parseColor("#2e2e2e"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_third_title.setTextColor(Color.parseColor("#8E8E8E"));
                currentMode = MODE_NEARBY;
                refreshLayout.setFooterView(new MaterialFooter(getActivity()));
                page = 1;
                // isFirst is true here, so when no location is known only the toast appears and
                // the refresh indicator is left alone.
                nearbySearch(true, true);
                break;
            case R.id.tv_third_title:
                tv_first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_first_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_other_title));
                tv_second_title.setTextColor(Color.parseColor("#8E8E8E"));
                tv_third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.on_the_show_title));
                tv_third_title.setTextColor(Color.parseColor("#2e2e2e"));
                // The attention title only changes mode, footer and page; no request is started
                // here, and its refresh and load-more branches just stop the indicator.
                currentMode = MODE_ATTENTION;
                refreshLayout.setFooterView(new MaterialFooter(getActivity()));
                page = 1;
                break;
        }
    }

    /**
     * 查询最热主题列表
     *
     * @param isRefresh 是否是刷新
     * @param isFirst   是否是第一次运行
     */
    private void loadHottestTopicData(boolean isRefresh, boolean isFirst) {
        // Offline: only a toast. The progress bar has not been shown yet, so a first load has
        // nothing to undo, while pull-to-refresh and load-more stop their indicator.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, Object> paramMap = new HashMap<>();
        // Refresh always asks for page 1; load-more asks for the current page, which already
        // points past the last page loaded.
        paramMap.put("page", isRefresh ? 1 : page);
        paramMap.put("size", size);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .queryHottestTopic(paramMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                        // Runs before the mode check, so the indicator stops even when the reply
                        // is then discarded.
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // The user may have switched tabs while this request was in flight; its
                        // items must not land in another tab's list.
                        if (currentMode != MODE_HOTEST) {
                            return;
                        }
                        CommonResult commonResult = response.body();
                        // A non-successful HTTP reply or an error result leaves the list, page and
                        // hasNextPage as they were.
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                // 说明查询失败了
                                Log.e(TAG, commonResult.getErrMsg());
                            } else {
                                Object data = commonResult.getData();
                                if (data == null) {
                                    return;
                                }
                                // The data field has to be a fastjson JSONArray here; any other
                                // type throws ClassCastException at this cast.
                                JSONArray jsonArray = (JSONArray) data;
                                Log.d(TAG, "onResponse: " + jsonArray.toJSONString());
                                List<Topic_1> topicList_temp = null;
                                try {
                                    // A conversion failure is logged and then treated like an
                                    // empty page below.
                                    topicList_temp = jsonArray.toJavaList(Topic_1.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Empty page: load-more is switched off and the no-more footer
                                // swapped in a second later, while topicList and page stay
                                // untouched, so rows already shown remain.
                                if (topicList_temp == null || topicList_temp.size() == 0) {
                                    hasNextPage = false;
                                    // The delayed task checks getActivity because the fragment may
                                    // have been detached within that second.
                                    refreshLayout.postDelayed(() -> {
                                        if (getActivity() != null) {
                                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                        }
                                    }, 1 * 1000);
                                    return;
                                }
                                // With size 10, a reply of 7 items means this was the last page;
                                // exactly 10 leaves load-more on, and a following empty page then
                                // ends it.
                                if (topicList_temp.size() < size) {
                                    hasNextPage = false;
                                    refreshLayout.postDelayed(() -> {
                                        if (getActivity() != null) {
                                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                        }
                                    }, 1 * 1000);
                                } else {
                                    hasNextPage = true;
                                }
                                // Only a refresh or tab switch replaces the list; page is reset so
                                // the increment below leaves it at 2.
                                if (isRefresh) {
                                    topicList.clear();
                                    page = 1;
                                }
                                topicList.addAll(topicList_temp);
                                topicAdapter.showNormalView();
                                // page now names the next page to request: after loading page 3 it
                                // becomes 4.
                                page++;
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                        // Failure only stops the indicator and logs; list and page stay, so the
                        // next load-more retries the same page.
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure", t);
                    }
                });
    }

    /**
     * Enables both pull-to-refresh and load-more. Both callbacks dispatch on currentMode to the
     * matching loader with isFirst false, so the loader stops the layout's own indicator instead
     * of the progress bar.
     */
    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Every refresh asks for page 1 and restores the normal footer, since a
                // NoMoreDataFooter may have replaced it. page is reset only when the reply
                // replaces the list, so a failed refresh leaves load-more on the next page.
                refreshLayout.setFooterView(new MaterialFooter(getActivity()));
                switch (currentMode) {
                    case HomePageTextFragment.MODE_HOTEST:
                        loadHottestTopicData(true, false);
                        break;
                    case HomePageTextFragment.MODE_NEARBY:
                        nearbySearch(true, false);
                        break;
                    case HomePageTextFragment.MODE_ATTENTION:
                        refreshLayout.refreshComplete();
                        break;
                }
            }

            @Override
            public void onLoadingMore() {
                // Without a known next page the load-more gesture is ended at once, without a
                // request.
                if (hasNextPage) {
                    switch (currentMode) {
                        case HomePageTextFragment.MODE_HOTEST:
                            loadHottestTopicData(false, false);
                            break;
                        case HomePageTextFragment.MODE_NEARBY:
                            nearbySearch(false, false);
                            break;
                        case HomePageTextFragment.MODE_ATTENTION:
                            refreshLayout.refreshComplete();
                            break;
                    }
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 编辑主题页面返回后刷新对应的主题
            switch (requestCode) {
                case REQUESTCODE_EDIT_TOPIC:
                    // The edit screen returns the changed topic under the "topic" extra.
                    Topic_1 topic = data.getParcelableExtra("topic");
                    refreshTopic(topic);
                    break;
            }
        }
    }

    /**
     * 刷新被修改的主题
     *
     * @param topic 被修改了的主题
     */
    public void refreshTopic(Topic_1 topic) {
        // Linear search by id; only the first match is replaced and only its row is redrawn.
        // TextUtils.equals also counts two null ids as equal. When no row matches, nothing
        // changes.
        for (int i = 0; i < topicList.size(); i++) {
            if (TextUtils.equals(topicList.get(i).getId(), topic.getId())) {
                topicList.set(i, topic);
                topicAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 跟踪 Fragment 变化监听接口
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * 附近搜索
     */
    private void nearbySearch(boolean isRefresh, boolean isFirst) {
        // Without a fix no request is made; only pull-to-refresh or load-more has an indicator to
        // stop here.
        if (locationLatLon == null) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast("定位失败");
            return;
        }
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, Object> paramMap = new HashMap<>();
        // The stored fix is sent as lat and lon, together with a fixed distance value of 10.
        paramMap.put("lat", locationLatLon.latitude);
        paramMap.put("lon", locationLatLon.longitude);
        paramMap.put("distance", 10);
        // Held in a local so the callback computes hasNextPage from the page it actually asked
        // for, even if page changes before the reply.
        int requestPage = isRefresh ? 1 : page;
        paramMap.put("page", requestPage);
        Log.d(TAG, "page: 第" + requestPage + "页数据");
        paramMap.put("size", size);
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .nearbySearch(paramMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CommonResult> call, @NonNull Response<CommonResult> response) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // Drops replies that arrive after the user has left the nearby tab.
                        if (currentMode != MODE_NEARBY) {
                            return;
                        }
                        CommonResult commonResult = response.body();
                        if (response.isSuccessful() && commonResult != null) {
                            if (commonResult.isError()) {
                                // 说明查询失败了
                                Log.e(TAG, "ES附近搜索失败：" + commonResult.getErrMsg());
                                // Unlike the hottest loader, nearby failures switch the adapter to
                                // its error view; topicList is not cleared.
                                topicAdapter.showErrorView();
                            } else {
                                // Expects an object with "hits", a JSON array of topics, and
                                // "total.value", the number of matches across all pages.
                                JSONObject jsonObject = (JSONObject) commonResult.getData();
                                Log.d(TAG, "ES附近搜索完成" + jsonObject);
                                // hits is read back as a JSON string and then parsed again into
                                // Topic_1 objects.
                                String hits = jsonObject.getString("hits");
                                List<Topic_1> topics = JSONObject.parseArray(hits, Topic_1.class);
                                Integer total = jsonObject.getJSONObject("total").getInteger("value");
                                Log.d(TAG, "total: 全部主题共" + total + "条");
                                // requestPage is the page just fetched. With size 10 and total 25,
                                // page 2 gives 20 < 25, so there is more; page 3 gives 30 < 25, so
                                // there is not.
                                hasNextPage = (requestPage * size) < total;
                                // The footer swap is scheduled even when the page then turns out
                                // empty below.
                                if (!hasNextPage) {
                                    refreshLayout.postDelayed(() -> {
                                        if (getActivity() != null) {
                                            refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                        }
                                    }, 1 * 1000);
                                }
                                // An empty page shows the no-data view and returns before page is
                                // advanced, so page and topicList keep their values.
                                if (topics == null || topics.size() == 0) {
                                    topicAdapter.showNoDataView();
                                    return;
                                }
                                // As in the hottest loader, replacing the list resets page so the
                                // increment below leaves it at 2.
                                if (isRefresh) {
                                    topicList.clear();
                                    page = 1;
                                }
                                topicList.addAll(topics);
                                Log.d(TAG, "共" + topicList.size() + "条" + jsonObject);
                                topicAdapter.showNormalView();
                                page++;
                            }
                        } else {
                            // Reached for a non-successful HTTP status or a missing body.
                            Log.e(TAG, "ES附近搜索失败：" + response.message());
                            topicAdapter.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CommonResult> call, @NonNull Throwable t) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        // A network failure also keeps page, so the next load-more asks for the
                        // same page again.
                        topicAdapter.showErrorView();
                    }
                });
    }

    /**
     * 显示进度条
     */
    private void showProgressBar(boolean isShow) {
        // Changes visibility only when it differs from the request. isShown also looks at ancestor
        // visibility, so a bar inside a hidden parent counts as not shown.
        if (isShow && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (!isShow && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void locationSuccess(MyLocation location) {
        // One fix is enough: the coordinates are stored and the listener removed, so later
        // position changes do not reach the nearby query.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        this.locationLatLon = new LatLng(latitude, longitude);
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        // On failure the listener is removed too and locationLatLon stays null, so the nearby tab
        // keeps showing its location-failure toast.
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener in case neither a fix nor a failure arrived before the fragment was
        // destroyed.
        LocationUtil.getInstance().clear(this);
    }
}

/*
 * Runs a topic search screen that shows a mixed panel of stored recent searches and server hot
 * searches, and a two-column staggered grid of matching topics. onCreate builds the history panel
 * first, then asynchronously appends hot searches to the same backing list, so history entries
 * precede hot ones. A search hides the panel, stores the keyword and asks TopicViewModel for a
 * page; the observer fills the result grid and keeps the `next` cursor that later load-more calls
 * send back. History edits are written back through PreferenceManager after each change.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.TopicViewModel;
import com.ralneria.coolplay.adapter.SearchHistoryAdapter;
import com.ralneria.coolplay.adapter.TopicListAdapter;
import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.SearchDataItem;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.SearchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicSearchActivity extends BaseActivity implements LocationUtil.LocationListener {

    private static final String TAG = "TopicSearchActivity";

    /**
     * Shows the topic results; it sits inside refreshLayout, which is hidden until the first
     * response arrives.
     */
    private RecyclerView rv_searchResult;
    private RecyclerView rv_searchHistory;
    /**
     * Backs topicListAdapter, so it is mutated in place rather than replaced.
     */
    private List<Topic> searchResultList = new ArrayList<>();
    private TopicListAdapter topicListAdapter;
    /**
     * Newest-first keyword history, capped at ten, mirrored in searchSumList at an offset of one
     * because of the title row.
     */
    private List<String> searchHistoryList = new ArrayList<>();
    private List<String> searchHotspotList = new ArrayList<>();
    /**
     * Panel rows in order: optional recent-search title at 0, history items at 1..n, then the
     * hot-search title and hot items appended by the network callback.
     */
    private List<SearchDataItem> searchSumList = new ArrayList<>();
    private SearchHistoryAdapter searchHistoryAdapter;
    private boolean showSearchResult;
    /**
     * Paging cursor from the last response; null or empty means the next response starts a fresh
     * result list.
     */
    private String next;
    private String createNext;
    private String scoreNext;
    private SearchView searchView;
    /**
     * Random hot search used as the input hint and as the keyword when the user submits an empty
     * box; stays empty until hot searches load.
     */
    private String hintString = "";
    /**
     * Text length of the row whose span was computed most recently.
     */
    public int searchSumStringLength;
    private ProgressBar progressBar;
    /**
     * Keyword of the current search, reused by load-more so further pages match the first.
     */
    private String etContent;
    private TopicViewModel mViewModel;
    private int page = 0;
    private int size = 10;
    private boolean hasNextPage;
    private SmartRefreshLayout refreshLayout;

    /**
     * The init calls must come before the hot-search request, whose callback touches
     * searchHistoryAdapter and searchView. mViewModel is set afterwards, which works because no
     * search can start until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        rv_searchHistory = findViewById(R.id.rv_search_history);
        rv_searchResult = findViewById(R.id.rv_search_result);
        progressBar = findViewById(R.id.progress_bar);
        refreshLayout = findViewById(R.id.refresh_layout);
        initSearchHistoryListView();
        initSearchResultListView();
        initSearchView();
        findHotspotDataTopic();
        initRefreshLayout();
        location();
        mViewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        observe();
    }

    private void initSearchResultListView() {
        topicListAdapter = new TopicListAdapter(this,searchResultList);
        // Two columns laid out vertically, heights varying per item.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        rv_searchResult.setLayoutManager(layoutManager);
        rv_searchResult.setAdapter(topicListAdapter);
    }

    private void initSearchView() {
        searchView = findViewById(R.id.search_view);
        searchView.setListener(new SearchView.InteractionListener() {
            @Override
            public void onSearch(String content) {
                if (!Helper.getInstance().isNetworkConnected()) {
                    showToast_v1(getString(R.string.network_anomalies));
                    return;
                }
                // An empty submit falls back to the hint and writes it into the box, or does
                // nothing when no hint has loaded yet.
                if (content.length() == 0) {
                    if (hintString.length() == 0) {
                        return;
                    }
                    content = hintString;
                    searchView.et_content.setText(content);
                }
                // Resets the page counter before each new, non-load-more search.
                page = 0;
                search(content,false);
                //将输入内容添加到历史记录中
                if (searchHistoryList.contains(content)) {
                    // An existing keyword moves to the front. Example: history [a, b, c], search
                    // "b": index 1, so searchSumList row 2 is removed and "b" is inserted at row
                    // 1, right after the title.
                    int index = searchHistoryList.indexOf(content);
                    searchHistoryList.remove(content);
                    searchHistoryList.add(0,content);
                    searchSumList.remove(index + 1);
                    searchSumList.add(1,new SearchDataItem(content,SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                } else {
                    // The first history entry also needs the title row, inserted at 0 so it lands
                    // before any hot-search rows; the item then goes to row 1 below.
                    if (searchHistoryList.size() == 0) {
                        searchSumList.add(0,new SearchDataItem("最近搜索:",SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
                        searchHistoryList.add(content);
                    } else {
                        searchHistoryList.add(0,content);
                    }
                    searchSumList.add(1,new SearchDataItem(content, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                }
                // Keeps at most ten entries: the eleventh, at history index 10, is dropped
                // together with its panel row at 11.
                if (searchHistoryList.size() == 11) {
                    searchHistoryList.remove(10);
                    searchSumList.remove(11);
                }
                PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);
                searchHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChange(String textContent) {
                // Clearing the box brings the history panel back and hides the results area.
                if (textContent.length() == 0) {
                    searchResultList.clear();
                    refreshLayout.setVisibility(View.GONE);
                    rv_searchHistory.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Pull-to-refresh is off; only load-more is used, and it pages the stored keyword.
     */
    void initRefreshLayout(){
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                search(etContent,true);
            }
        });
    }

    public void findHotspotDataTopic() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Runs asynchronously; responses are handled on the callback thread Retrofit delivers to,
        // and the lists here are shared with the panel adapter.
        RetrofitManager.getInstance().createRequest(TopicService.class).hotspotData().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: 响应错误！" + result.getErrMsg());
                    } else {
                        Log.d(TAG, "响应回来的热搜数据是: " + result);
                        // The data payload is cast to a fastjson array of keyword strings.
                        JSONArray array = (JSONArray) result.getData();
                        searchHotspotList.addAll(array.toJavaList(String.class));
                        if (searchHotspotList.size() != 0) {
                            // The hot section is appended after any history rows already in
                            // searchSumList.
                            searchSumList.add(new SearchDataItem("热门搜索:",SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT));
                            for (String hotptsData : searchHotspotList) {
                                searchSumList.add(new SearchDataItem(hotptsData,SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT));
                            }
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                        //随机选取热搜数据，并设置为搜索栏提示语
                        if (searchHotspotList.size() != 0) {
                            // Math.random() is in [0, 1), so the index stays within 0..size-1; for
                            // 5 hot searches, 0.73 picks index 3.
                            int index = (int) (Math.random() * searchHotspotList.size());
                            hintString = searchHotspotList.get(index);
                            searchView.et_content.setHint(hintString);
                        }
                    }
                } else {
                    Log.e(TAG, "onResponse: 响应失败！" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * isLoadMore decides whether the cursor is reset and whether the progress bar shows; the
     * load-more indicator is closed on the offline path so it does not keep spinning.
     */
    private void search(String keyword,Boolean isLoadMore) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (isLoadMore) {
                refreshLayout.finishLoadMore();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        hideSoftKeyboard();
        //搜索结果显示 搜索历史隐藏
        if(rv_searchHistory.getVisibility() != View.GONE) {
            rv_searchHistory.setVisibility(View.GONE);
        }
        if(!isLoadMore){
            progressBar.setVisibility(View.VISIBLE);
        }
        etContent = keyword;
        if (!isLoadMore) {
            // Clearing the cursor makes the observer replace rather than append the results.
            next = null;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("keyword",keyword);
        map.put("page_size",size);
        map.put("page_index",page);
        // The request goes through the ViewModel; results arrive later through topicListLiveData
        // in observe().
        mViewModel.getTopicList(next,"",keyword);
    }

    private void initSearchHistoryListView() {
        List<String> searchHistory = PreferenceManager.getInstance().getCurrentUserSearchHistoryTopic();
        // Stored history may be absent, in which case the panel starts with no history section.
        if (searchHistory != null) {
            searchHistoryList.addAll(searchHistory);
            Log.d(TAG, "本地搜索历史数据: " + searchHistory);
        }
        if (searchHistoryList.size() != 0) {
            searchSumList.add(new SearchDataItem("最近搜索:",SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
            for (String historyPoiItem : searchHistoryList) {
                searchSumList.add(new SearchDataItem(historyPoiItem,SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
            }
        }
        // 840 spans per row, so item widths are fractions of a row: 840 is a full row, 420 a half,
        // 280 a third, 210 a quarter, 140 a sixth and 105 an eighth.
        GridLayoutManager searchOptoinLM = new GridLayoutManager(this,840);
        searchOptoinLM.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            //按文本长度设置每个列表项的宽度，标题占满整行
            @Override
            public int getSpanSize(int position) {
                // Widens chips by keyword length: "ab" gets 140 spans (six per row), a five-letter
                // keyword 280 (three per row), anything of seven or more characters 420 (two per
                // row).
                searchSumStringLength = searchSumList.get(position).getContent().length();
                //区分 搜索历史title与搜索文本
                if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY
                        || searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT) {
                    return 840;
                } else {
                    if (searchSumStringLength == 1) {
                        return 105;
                    } else if (searchSumStringLength == 2) {
                        return 140;
                    } else if (searchSumStringLength == 3 || searchSumStringLength == 4) {
                        return 210;
                    } else if (searchSumStringLength == 5 || searchSumStringLength == 6) {
                        return 280;
                    } else if (searchSumStringLength == 7 || searchSumStringLength >= 8) {
                        return 420;
                    }
                }
                return 0;
            }
        });
        rv_searchHistory.setLayoutManager(searchOptoinLM);
        searchHistoryAdapter = new SearchHistoryAdapter(this, searchSumList);
        rv_searchHistory.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.setSearchHistoryItemClickListener(new SearchHistoryAdapter.SearchHistoryItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping any row's text repeats it as a fresh search.
                String content = searchSumList.get(position).getContent();
                searchView.et_content.setText(content);
                page = 0;
                search(content,false);
            }

            @Override
            public void onItemLongClick(int position) {
                ConfirmDialog confirm = new ConfirmDialog(TopicSearchActivity.this, "提醒", "确定删除吗？", true);
                confirm.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        //从内存中删除
                        String content = searchSumList.remove(position).getContent();
                        //从本地删除
                        searchHistoryList.remove(content);
                        if (searchHistoryList.size() == 0) {
                            searchSumList.remove(0);
                        }
                        //刷新历史数据视图
                        searchHistoryAdapter.notifyDataSetChanged();
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);
                    }
                });
                confirm.show();
            }
        });
        searchHistoryAdapter.setSearchHistoryClearAll(new SearchHistoryAdapter.SearchHistoryClearAll() {
            @Override
            public void clearAll(int position) {
                ConfirmDialog confirm = new ConfirmDialog(TopicSearchActivity.this, "提醒", "确认清除所有历史记录吗？", true);
                confirm.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // Size is captured before clearing because it drives the removal loop
                        // below.
                        int size = searchHistoryList.size();
                        searchHistoryList.clear();
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);
                        // Runs size + 1 times to drop the title plus each history row from the
                        // front, leaving the hot section; with 3 history items it removes rows 0
                        // to 3.
                        for (int i = 0; i <= size; i++) {
                            searchSumList.remove(0);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                    }
                });
                confirm.show();
            }
        });
    }

    /**
     * Registers this activity for location callbacks; each callback, and onDestroy, unregisters it
     * again.
     */
    private void location() {
        LocationUtil.getInstance().setLocationListener(this);
    }

    @Override
    public void locationSuccess(MyLocation location) {
        // The coordinates are read into locals before the listener is cleared.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        LocationUtil.getInstance().clear(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so LocationUtil stops holding this activity.
        LocationUtil.getInstance().clear(this);
    }

    private void observe() {
        mViewModel.topicListLiveData.observe(this, new Observer<TopicListData>() {
            @Override
            public void onChanged(TopicListData data) {
                // Any response, including null, ends the full-screen progress shown by a new
                // search.
                progressBar.setVisibility(View.GONE);
                // Null data closes both indicators and leaves the current results and cursor
                // unchanged.
                if(data == null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // Here `next` is still the cursor sent with this request. Empty means a first
                // page: end the refresh and mark no more data if the server gave no new cursor;
                // otherwise a load-more ends with or without the no-more-data state.
                if(TextUtils.isEmpty(next)){
                    refreshLayout.finishRefresh();
                    if(TextUtils.isEmpty(data.getNext())){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else if(TextUtils.isEmpty(data.getNext())){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else {
                    refreshLayout.finishLoadMore();
                }
                // A first page replaces the list; later pages are appended to it.
                if(TextUtils.isEmpty(next)){
                    searchResultList.clear();
                    searchResultList.addAll(data.getList());
                    topicListAdapter.notifyDataSetChanged();
                }else{
                    searchResultList.addAll(data.getList());
                    topicListAdapter.notifyDataSetChanged();
                }
                // Stores the server cursor for the next load-more; an empty value means the next
                // response is treated as a first page.
                next = data.getNext();
                // The results area first becomes visible on the first response after a search.
                if(refreshLayout.getVisibility() != View.VISIBLE){
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

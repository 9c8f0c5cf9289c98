/*
 * Search screen for topics: it shows a grid of saved search history and server-supplied hot
 * searches, and on submit swaps that grid for a paged list of matching topics. searchSumList is
 * the single backing list of the grid. It holds a history title and history entries, followed by a
 * hotspot title and hotspot entries. searchHistoryList mirrors the history part, so its indexes
 * are shifted by one for the title. A search resets from and calls search(), which picks offset or
 * cursor paging and hands the reply to searchOnResponse, where from, the cursors and hasNextPage
 * are set for the next load-more. History edits are saved to PreferenceManager as a whole list,
 * and topics coming back from the detail screen are patched into or removed from the results.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MapBottomTopicAdapter;
import com.ralneria.coolplay.adapter.SearchHistoryAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.SearchDataItem;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.SearchView;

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
 * 搜索界面，包含搜索历史，热搜，以及搜索结果界面
 */
public class TopicSearchActivity_v1 extends BaseActivity {
    private static final String TAG = "TopicSearchActivity";

    private SearchView searchView;
    private RecyclerView rv_searchHistory;   // 包括搜索历史和搜索热点
    private RecyclerView rv_searchResult;
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;

    private SearchHistoryAdapter searchHistoryAdapter;
    private MapBottomTopicAdapter topicAdapter;

    /**
     * Backing list of topicAdapter; cleared on a new search and appended to on load-more.
     */
    private List<Topic_1> searchResultList = new ArrayList<>();
    /**
     * Local history, newest first; onSearch trims it back to ten entries. Its index i matches
     * searchSumList index i + 1, because the history title sits at index 0.
     */
    private List<String> searchHistoryList = new ArrayList<>();
    /**
     * Hot searches from the server; also the pool from which the search box hint is drawn.
     */
    private List<String> searchHotspotList = new ArrayList<>();
    private List<SearchDataItem> searchSumList = new ArrayList<>();   // 包括搜索历史和搜索热点

    /**
     * Read by MyItemTouchHelperCallBack to turn off drag and swipe.
     */
    private boolean showSearchResult;
    /**
     * Hint shown in the search box; onSearch searches it when the box is submitted empty. It is
     * only set once hot searches arrive.
     */
    private String hintString = "";

    private String scoreNext;  // 深度分页游标
    /**
     * Companion cursor sent with scoreNext; both are overwritten by every successful search
     * response.
     */
    private String createNext;

    /**
     * Query of the last search, reused by onLoadingMore.
     */
    private String etContent;
    /**
     * Offset of the next page to request; reset to 0 for a new search and raised by size after
     * each page that still has hits behind it.
     */
    private int from = 0;
    private int size = 10;
    /**
     * Set from the response total; checked by onLoadingMore before it asks for another page.
     */
    private boolean hasNextPage;

    /**
     * Text length of the item last measured by getSpanSize; overwritten on every call.
     */
    public int searchSumStringLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        rv_searchHistory = (RecyclerView) findViewById(R.id.rv_search_history);
        rv_searchResult = (RecyclerView) findViewById(R.id.rv_search_result);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        refreshLayout = (MaterialSmoothRefreshLayout) findViewById(R.id.refresh_layout);

        // The search view and the history adapter must exist before the hot-search callback sets
        // the hint and notifies the adapter.
        initSearchView();

        initSearchHistoryListView();
        // Runs after initSearchHistoryListView, so the hotspot entries follow the history already
        // in searchSumList.
        findHotspotDataTopic();

        initSearchResultListView();
        initRefreshLayout();


    }

    private void initSearchResultListView() {
        // Tapping a topic or its comments opens TopicDetailsActivity with request code 1;
        // onActivityResult then applies the edit or removal the detail screen reports.
        topicAdapter = new MapBottomTopicAdapter(this, searchResultList);
        rv_searchResult.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_searchResult.setAdapter(topicAdapter);
        topicAdapter.setCallbackToOutside(new MapBottomTopicAdapter.CallbackToOutside() {
            @Override
            public void jumpPage(Topic_1 topic) {
                startActivityForResult(
                        new Intent(TopicSearchActivity_v1.this, TopicDetailsActivity.class)
                                .putExtra("topic", topic),
                        1);
            }

            @Override
            public void commentJumpPage(Topic_1 topic) {
                // Same screen, with an extra that tells it to open at the comments.
                startActivityForResult(
                        new Intent(TopicSearchActivity_v1.this, TopicDetailsActivity.class)
                                .putExtra("topic", topic)
                                .putExtra("EXTRA_INFO_MESSAGE", "comment"),
                        1);
            }
        });
    }

    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setListener(new SearchView.InteractionListener() {
            @Override
            public void onSearch(String searchContent) {
                // Offline submits stop here with a toast, leaving history and results untouched.
                if (!Helper.getInstance().isNetworkConnected()) {
                    showToast_v1(getString(R.string.network_anomalies));
                    return;
                }
                // An empty submission searches the current hint and writes it into the box.
                if (searchContent.length() == 0) {
                    searchContent = hintString;
                    searchView.et_content.setText(searchContent);
                }

                // A fresh search starts from the first page; the request is asynchronous, so
                // history is updated while it is in flight.
                from = 0;
                // 查询搜索内容，即开始搜索，加载搜索结果
                search(searchContent, false);

                // 更新界面搜索历史
                if (!searchHistoryList.contains(searchContent)) {
                    // First history entry: the title goes in at index 0 so the entry lands at grid
                    // row 1 below.
                    if (searchHistoryList.size() == 0) {
                        searchSumList.add(0, new SearchDataItem("最近搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
                        searchHistoryList.add(searchContent);
                    } else {
                        searchHistoryList.add(0, searchContent);
                    }
                    searchSumList.add(1, new SearchDataItem(searchContent, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                } else {
                    // A repeated query moves to the front. Its old grid row is its history index +
                    // 1 because of the title; for example, history index 2 is grid row 3.
                    int position = searchHistoryList.indexOf(searchContent);
                    searchHistoryList.remove(searchContent);
                    searchSumList.remove(position + 1);

                    searchHistoryList.add(0, searchContent);
                    searchSumList.add(1, new SearchDataItem(searchContent, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                }
                // Cap at ten entries. After an eleventh insert, history holds indexes 0..10 and
                // the grid holds the title plus rows 1..11, so the oldest entry is history index
                // 10 and grid row 11.
                if (searchHistoryList.size() == 11) {
                    searchHistoryList.remove(10);
                    searchSumList.remove(11);
                }

                // 存储本地搜索历史记录，一次性存储
                PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);

                // Full refresh, since rows were inserted and removed at several positions.
                searchHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChange(String content) {
                // Clearing the box drops the results, hides their refresh layout and brings back
                // the history grid.
                if (content.length() == 0) {
                    searchResultList.clear();
                    topicAdapter.notifyDataSetChanged();

                    refreshLayout.setVisibility(View.GONE);
                    rv_searchHistory.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    void initRefreshLayout() {
        // Only pull-up load-more is enabled; pull-down refresh is off and its callback is empty.
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableRefresh(true);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                // Load-more repeats the last query from the current offset. With no next page, it
                // only ends the loading state.
                if (hasNextPage)
                    search(etContent, true);
                else
                    refreshLayout.refreshComplete();
            }

            @Override
            public void onRefreshing() {

            }
        });
    }


    /**
     * 获取热搜数据，与本地搜索历史一起展示，
     * 并随机取其中一个作为搜索框的hint
     */
    public void findHotspotDataTopic() {
        // Called from onCreate. Offline it shows a toast, and the grid keeps history alone.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        RetrofitManager.getInstance().createRequest(TopicService.class).hotspotData().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: 响应错误！" + result.getErrMsg());
                        return;
                    }
                    Log.d(TAG, "响应回来的热搜数据是: " + result);

                    // The data field is cast to a JSON array, and each element is read as a string
                    // hotspot.
                    JSONArray hotspotData = (JSONArray) result.getData();
                    searchHotspotList.addAll(hotspotData.toJavaList(String.class));

                    // 历史搜索标题、历史搜索、热门搜索标题、热门搜索
                    if (searchHotspotList.size() != 0) {
                        // Appended after the history already in the grid, so history keeps rows
                        // from index 0 onward.
                        searchSumList.add(new SearchDataItem("热门搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT));
                        for (String searchHotspot : searchHotspotList) {
                            searchSumList.add(new SearchDataItem(searchHotspot, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT));

                        }
                    }
                    searchHistoryAdapter.notifyDataSetChanged();

                    // 随机设置搜索框的hint
                    if (searchHotspotList.size() != 0) {
                        int i = (int) (Math.random() * (searchHotspotList.size() - 1));
                        hintString = searchHotspotList.get(i);
                        searchView.et_content.setHint(hintString);
                    }

                } else {
                    // A failed HTTP status or an empty body is only logged, and the grid keeps
                    // history alone.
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
     * 点击（按键）搜索后，向后端请求并加载搜索结果
     *
     * @param content    搜索内容
     * @param isLoadMore 当前是否为上拉加载更多
     */
    private void search(String content, Boolean isLoadMore) {

        if (!Helper.getInstance().isNetworkConnected()) {
            // A pending load-more must be ended here, because no response will arrive to end it.
            if (isLoadMore) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        // Results replace the history grid, and the keyboard is dismissed.
        hideSoftKeyboard();
        if (rv_searchHistory.getVisibility() != View.GONE)
            rv_searchHistory.setVisibility(View.GONE);

        if (!isLoadMore) {
            // The full-screen progress bar is only for a new search; load-more relies on the
            // footer instead.
            progressBar.setVisibility(View.VISIBLE);
        }

        etContent = content;
        Map<String, Object> params = new HashMap<>();
        params.put("queryContent", content);
        // 前60条用普通分页，之后用深度分页
        if (from + size < 60) {
            params.put("from", from);
            params.put("size", size);

            paginationQuery(params, isLoadMore);
        } else {
            params.put("size", size);
            params.put("scoreNext", scoreNext);
            params.put("createNext", createNext);

            paginationDeepQuery(params, isLoadMore);
        }

    }

    /**
     * Cursor-based page request. Success goes to searchOnResponse like the offset request; failure
     * shows the adapter's error view and ends loading.
     */
    private void paginationDeepQuery(Map<String, Object> params, Boolean whetherLoadMore) {

        RetrofitManager.getInstance().createRequest(TopicService.class).paginationDeepQuery(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                searchOnResponse(response, whetherLoadMore);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                topicAdapter.showErrorView();
                refreshLayout.refreshComplete();

                Log.e(TAG, "ES搜索失败：" + t.getMessage());
            }
        });
    }

    /**
     * Offset-based page request, handled the same way as paginationDeepQuery.
     */
    private void paginationQuery(Map<String, Object> params, Boolean whetherLoadMore) {
        RetrofitManager.getInstance().createRequest(TopicService.class).search(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                searchOnResponse(response, whetherLoadMore);
            }


            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                topicAdapter.showErrorView();
                refreshLayout.refreshComplete();
                Log.e(TAG, "ES搜索失败：" + t.getMessage());
            }
        });
    }

    private void searchOnResponse(Response<CommonResult> response, Boolean whetherLoadMore) {
        // The progress bar is hidden first, whatever the outcome.
        progressBar.setVisibility(View.GONE);

        CommonResult result = response.body();
        if (response.isSuccessful() && result != null) {
            if (result.isError()) {
                // A server-reported error keeps the existing results and only ends loading.
                Log.e(TAG, "ES搜索失败：" + result.getErrMsg());
                refreshLayout.refreshComplete();
                return;
            }

            // 判断当前是否为上拉加载更多
            if (!whetherLoadMore) {
                // A new search replaces earlier results; load-more appends to them.
                searchResultList.clear();
            }

            int total;
            JSONObject jsonData = (JSONObject) result.getData();
            Log.d(TAG, "ES搜索完成" + jsonData);

            // Expected data shape: hits as a topic array, total.value as the hit count, plus the
            // two cursors for the next deep page.
            List<Topic_1> topicPage = JSONObject.parseArray(jsonData.getString("hits"), Topic_1.class);
            total = jsonData.getJSONObject("total").getInteger("value");
            scoreNext = jsonData.getString("scoreNext");
            createNext = jsonData.getString("createNext");

            // An empty page shows the no-data view; rows added by earlier load-mores stay in the
            // list.
            if (topicPage.size() == 0) {
                topicAdapter.showNoDataView();
            } else {
                searchResultList.addAll(topicPage);
                topicAdapter.showNormalView(from, size);
            }

            // 判断是否还有下一页
            hasNextPage = (from + size) < total;
            if (hasNextPage) {
                from += size;
                // The footer is swapped only when its type differs, so consecutive pages do not
                // rebuild it.
                if (!(refreshLayout.getFooterView() instanceof MaterialFooter)) {
                    refreshLayout.setFooterView(new MaterialFooter<>(this));
                }
            } else {
                if (!(refreshLayout.getFooterView() instanceof NoMoreDataFooter)) {
                    // The no-more-data footer is installed one second later, through a post on the
                    // layout, not at once.
                    refreshLayout.postDelayed(() -> refreshLayout.setFooterView(new NoMoreDataFooter(this)), 1000);
                }
            }

            if (refreshLayout.getVisibility() != View.VISIBLE)
                refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
        } else {
            Log.e(TAG, "ES搜索失败：" + response.message());
            refreshLayout.refreshComplete();
        }
    }

    private void initSearchHistoryListView() {

        // 获取本地存储的历史记录，添加在searchSumList中，更新前端
        List<String> lastUserSearchHistory = PreferenceManager.getInstance().getCurrentUserSearchHistoryTopic();
        // Stored history may be absent, and then the grid starts with no history section.
        if (lastUserSearchHistory != null) {
            searchHistoryList.addAll(lastUserSearchHistory);
            Log.d(TAG, "本地搜索历史数据: " + lastUserSearchHistory);
        }
        // The title is added only when there is history; the index + 1 arithmetic in onSearch and
        // the delete handlers depends on this layout.
        if (searchHistoryList.size() != 0) {
            searchSumList.add(new SearchDataItem("最近搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
            for (String searchHistory : searchHistoryList) {
                searchSumList.add(new SearchDataItem(searchHistory, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
            }
        }

        // 840 divides evenly by 8, 6, 4, 3 and 2, so each item width below is a whole number of
        // spans.
        int defaultSpanCount = 840;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(TopicSearchActivity_v1.this, defaultSpanCount);
        // 手动配置搜索历史的UI展示的长度，不同长度对应不同的spanCount
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = 0;
                searchSumStringLength = searchSumList.get(position).getContent().length();
                if (searchSumList.get(position).getType() ==
                        SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY ||
                        searchSumList.get(position).getType() ==
                                SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT) {
                    // Titles fill the whole row, so each section starts on a new line.
                    spanCount = defaultSpanCount;
                } else {
                    // Shorter text takes a smaller share of the 840-span row. Length 1 takes 105
                    // spans (eight per row), 2 takes 140 (six), 3 or 4 take 210 (four), 5 or 6
                    // take 280 (three), and 7 or more take 420 (two).
                    if (searchSumStringLength == 1) {
                        spanCount = defaultSpanCount / 8;
                    } else if (searchSumStringLength == 2) {
                        spanCount = defaultSpanCount / 6;
                    } else if (searchSumStringLength == 3) {
                        spanCount = defaultSpanCount / 4;
                    } else if (searchSumStringLength == 4) {
                        spanCount = defaultSpanCount / 4;
                    } else if (searchSumStringLength == 5) {
                        spanCount = defaultSpanCount / 3;
                    } else if (searchSumStringLength == 6) {
                        spanCount = defaultSpanCount / 3;
                    } else if (searchSumStringLength == 7) {
                        spanCount = defaultSpanCount / 2;
                    } else if (searchSumStringLength >= 8) {
                        spanCount = defaultSpanCount / 2;
                    }

                }
                return spanCount;
            }
        });
        rv_searchHistory.setLayoutManager(gridLayoutManager);
        searchHistoryAdapter = new SearchHistoryAdapter(TopicSearchActivity_v1.this, searchSumList);
        rv_searchHistory.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.setSearchHistoryItemClickListener(new SearchHistoryAdapter.SearchHistoryItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping any grid item, history or hot search, fills the box and runs a fresh
                // search; it does not reorder history.
                String content = searchSumList.get(position).getContent();
                searchView.et_content.setText(content);
                from = 0;
                search(content, false);
            }

            @Override
            public void onItemLongClick(int position) {
                ConfirmDialog confirmDialog = new ConfirmDialog(TopicSearchActivity_v1.this,
                        "提醒", "确定删除吗？", true);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // Removes the tapped grid row and the history entry with the same text.
                        // The title goes once no history is left, and the shortened list is saved.
                        String content = searchSumList.remove(position).getContent();
                        searchHistoryList.remove(content);
                        // 当搜索历史小于1，删除searchSumList中标题
                        if (searchHistoryList.size() == 0) {
                            searchSumList.remove(0);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                        //存储本地搜索历史记录，一次性存储
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);
                    }
                });
                confirmDialog.show();
            }
        });

        // 清除所有的历史记录，连同历史标题一起删除
        searchHistoryAdapter.setSearchHistoryClearAll(new SearchHistoryAdapter.SearchHistoryClearAll() {
            @Override
            public void clearAll(int position) {
                ConfirmDialog confirmDialog = new ConfirmDialog(TopicSearchActivity_v1.this,
                        "提醒", "确认清除所有历史记录吗？", true);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // Size is read before clearing, so the grid can still drop the matching
                        // rows afterwards.
                        int searchHistorySize = searchHistoryList.size();
                        searchHistoryList.clear();
                        // 存储本地搜索历史记录，一次性存储
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryTopic(searchHistoryList);

                        // Removes size + 1 rows from the front: the history title plus every
                        // history entry, leaving the hot-search section. For example, 3 history
                        // entries remove 4 rows.
                        for (int i = 0; i <= searchHistorySize; i++) {
                            searchSumList.remove(0);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();

                    }
                });
                confirmDialog.show();
            }
        });

    }

    /**
     * Movement rules for grid rows: nothing moves while showSearchResult is set or for the last
     * adapter position. Other rows report up/down drag and left/right swipe, but onMove returns
     * false, so drags never reorder, and onSwiped only logs.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (showSearchResult)
                return 0;
            // 当拖拽项顺延至['清空全部历史记录']位置时，拖拽失效
            if (viewHolder.getAdapterPosition() == (searchHistoryAdapter.getItemCount() - 1))
            {
                return 0;
            } else {
                //上下拖拽
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                //左右滑动
                int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d(TAG, "onSwiped: 滑动删除，，，，");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the returned topic to the results by id. A deletion or withdrawal flag removes
        // the row; a change flag replaces it with the returned copy.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Topic_1 topic = data.getParcelableExtra("topic");
            if (topic == null)
                return;
            for (int i = 0; i < searchResultList.size(); i++) {
                if (TextUtils.equals(searchResultList.get(i).getId(), topic.getId())) {
                    if (data.getBooleanExtra("EXTRA_TOPIC_DELETE", false) ||
                            data.getBooleanExtra("EXTRA_TOPIC_BACK_OUT", false)) { // 话题被删除或撤回，从结果中移除
                        searchResultList.remove(i);
                        topicAdapter.notifyItemRemoved(i);
                    } else if (data.getBooleanExtra("EXTRA_TOPIC_CHANGE", false)) {  // 话题有改变，就更新UI
                        searchResultList.remove(i);
                        searchResultList.add(i, topic);
                        topicAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets every player of the Jzvd video library when the screen goes away.
        JzvdStd.resetAllVideos();
    }

}

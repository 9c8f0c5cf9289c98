/*
 * Runs a live-room search screen with two grids: suggestion rows above and search results below.
 * The suggestions are recent searches, stored per user through PreferenceManager, and hot searches
 * fetched from the server. searchSumList is the flat list the suggestion adapter draws: an
 * optional "最近搜索:" title with the history entries, then a "热门搜索:" title with the hot entries.
 * searchHistoryList holds the same history entries without the title, and every history edit
 * changes both lists in step and writes searchHistoryList back to preferences. Typing, tapping a
 * suggestion or falling back to the hint all go through search, which hides the suggestions, sends
 * the query and fills the result grid when the asynchronous response arrives.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.SearchHistoryAdapter;
import com.ralneria.coolplay.adapter.TopicListAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.SearchDataItem;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveRoomSearchActivity extends BaseActivity {
    private RecyclerView rv_searchData;
    private TopicListAdapter liveRoomListAdapter;
    private RecyclerView rv_searchResult;
    private ProgressBar progressBar;
    private View searchResultEmpty;
    private SearchView searchView;

    /**
     * Result rows for the latest query; they are cleared and rebuilt on each successful response.
     */
    private List<LiveRoom> searchResultList = new ArrayList<>();
    private List<String> searchHistoryList = new ArrayList<>();
    /**
     * Hot search terms from the server. They are filled once by findHotspotDataLiveRoom and used
     * for the hot section and the hint.
     */
    private List<String> searchHotspotList = new ArrayList<>();
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Rows the suggestion adapter shows. While history exists its title sits at index 0, so
     * history entry i sits at index i + 1.
     */
    private List<SearchDataItem> searchSumList = new ArrayList<>();
    /**
     * Hot term picked at random as the search box hint. It stays null until hot data arrives, and
     * an empty submit uses it.
     */
    private String hintString;

    private static final String TAG = "LiveRoomSearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_live_room);
        rv_searchData = findViewById(R.id.rv_search_live_room_history);
        rv_searchResult = findViewById(R.id.rv_search_live_room_result);
        progressBar = findViewById(R.id.progress_bar);
        searchResultEmpty = findViewById(R.id.search_result_empty);

        //初始化搜索内容
        initSearchHistoryRecyclerView();
        // The request is asynchronous, so its callback runs after onCreate has finished and
        // initSearchView has assigned searchView, which the callback uses.
        findHotspotDataLiveRoom();
        //初始化搜索结果
        initSearchResultRecyclerView();
        //SearchView设置监听
        initSearchView();
    }

    /**
     * Loads the saved history into searchHistoryList, but adds no rows to searchSumList yet. Those
     * rows are added once hot data arrives, or when the first search is made. The method also sets
     * up the span-based layout and the click and clear callbacks.
     */
    private void initSearchHistoryRecyclerView() {
        List<String> preHistoryList = PreferenceManager.getInstance().getCurrentUserSearchHistoryLiveRoom();
        if (preHistoryList != null) {
            searchHistoryList.addAll(preHistoryList);
            Log.d(TAG, "initSearchHistoryRecyclerView: 本地储存的历史搜索记录为：" + preHistoryList);
        } else {
            Log.d(TAG, "initSearchHistoryRecyclerView: 本地储存的历史搜索记录为空");
        }
        // The grid has 840 spans per row. 840 divides evenly into halves, thirds, quarters, sixths
        // and eighths, so chips can take those fractions of a row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 840);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Chip width grows with text length. Content of length 2 gets 140 spans, so six
                // such chips fit per row. Length 5 gets 280, or three per row, and 8 or more gets
                // 420, or two per row.
                int length = searchSumList.get(position).getContent().length();
                if (searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY ||
                        searchSumList.get(position).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT) {
                    // Section titles take the full 840 spans, so each title starts its own row.
                    return 840;
                }
                if (length == 1) {
                    return 105;
                } else if (length == 2) {
                    return 140;
                } else if (length == 3) {
                    return 210;
                } else if (length == 4) {
                    return 210;
                } else if (length == 5) {
                    return 280;
                } else if (length == 6) {
                    return 280;
                } else if (length == 7) {
                    return 420;
                } else if (length >= 8) {
                    return 420;
                }
                // Only content of length zero reaches this line and gets a span size of 0.
                return 0;
            }
        });
        rv_searchData.setLayoutManager(layoutManager);

        searchHistoryAdapter = new SearchHistoryAdapter(this, searchSumList);
        rv_searchData.setAdapter(searchHistoryAdapter);

        searchHistoryAdapter.setSearchHistoryClearAll(new SearchHistoryAdapter.SearchHistoryClearAll() {
            @Override
            public void clearAll(int itemCount) {
                ConfirmDialog confirmDialog = new ConfirmDialog(LiveRoomSearchActivity.this, "提醒", "确定清除最近历史记录？", true);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // The count is taken before clearing because the loop below needs it after
                        // searchHistoryList is empty.
                        int clearCount = searchHistoryList.size();
                        searchHistoryList.clear();
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryLiveRoom(searchHistoryList);
                        // The loop runs clearCount + 1 times, removing from the front the history
                        // title plus each history row. With 3 entries it makes 4 removals, so the
                        // hot section moves to the top.
                        for (int i = 0; i <= clearCount; i++) {
                            searchSumList.remove(0);
                            searchHistoryAdapter.notifyDataSetChanged();
                        }
                    }
                });
                confirmDialog.show();
            }
        });

        searchHistoryAdapter.setSearchHistoryItemClickListener(new SearchHistoryAdapter.SearchHistoryItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping any chip, history or hot, puts its text in the box and searches it. The
                // tap does not change the history.
                String searchContent = searchSumList.get(position).getContent();
                searchView.et_content.setText(searchContent);
                search(searchContent, null);
            }

            @Override
            public void onItemLongClick(int position) {
                ConfirmDialog confirmDialog = new ConfirmDialog(LiveRoomSearchActivity.this, "提醒", "确定删除吗？", true);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        // The content is read at confirm time, and that string is what gets
                        // removed from searchHistoryList.
                        String deleteContent = searchSumList.get(position).getContent();
                        searchHistoryList.remove(deleteContent);
                        PreferenceManager.getInstance().setCurrentUserSearchHistoryLiveRoom(searchHistoryList);
                        // When the last entry goes, the title at index 0 is removed too. This
                        // happens after removing the entry, because removing the title first would
                        // shift the entry's index down by one.
                        if (searchHistoryList.size() == 0) {
                            searchSumList.remove(position);
                            searchSumList.remove(0);
                        } else {
                            searchSumList.remove(position);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                    }
                });
                confirmDialog.show();
            }
        });
    }

    /**
     * Fetches the hot terms and then builds the suggestion list. The history section comes first
     * unless a search already added it, and the hot section follows. Afterwards it picks the hint.
     */
    private void findHotspotDataLiveRoom() {
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        Call<CommonResult> call = retrofitManager.createRequest(TopicService.class).hotspotData();
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                // A non-2xx status, an empty body or an error flag in CommonResult only logs and
                // returns, so no suggestions or hint are shown.
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "onResponse: 响应失败！" + response.message());
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "onResponse: 响应错误！" + commonResult.getErrMsg());
                    return;
                }
                Log.d(TAG, "onResponse: 响应回来的数据:" + commonResult);
                // The payload is expected to be a JSON array of strings.
                JSONArray jsonArray = (JSONArray) commonResult.getData();
                searchHotspotList.addAll(jsonArray.toJavaList(String.class));
                //加入本地储存的历史搜索记录
                if (searchHistoryList.size() != 0 && !hasHistorySection()) {
                    searchSumList.add(new SearchDataItem("最近搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
                    for (String item : searchHistoryList) {
                        searchSumList.add(new SearchDataItem(item, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                    }
                }
                //加入网络数据库中的热门搜索内容
                if (searchHotspotList.size() != 0) {
                    searchSumList.add(new SearchDataItem("热门搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT));
                    for (String item : searchHotspotList) {
                        searchSumList.add(new SearchDataItem(item, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT));
                    }
                }
                searchHistoryAdapter.notifyDataSetChanged();
                //搜索框提示设置
                if (searchHotspotList.size() != 0) {
                    // The index is a whole number from 0 to size - 1. With 5 terms and
                    // Math.random() returning 0.73, 0.73 × 5 = 3.65 truncates to index 3.
                    int hintIndex = (int) (Math.random() * searchHotspotList.size());
                    hintString = searchHotspotList.get(hintIndex);
                    searchView.et_content.setHint(hintString);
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
     * This is true only when the first row is the history title, which is the position both the
     * hot callback and onSearch put it in.
     */
    private boolean hasHistorySection() {
        return searchSumList.size() != 0
                && searchSumList.get(0).getType() == SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY;
    }

    private void initSearchResultRecyclerView() {
        rv_searchResult.setLayoutManager(new GridLayoutManager(this, 2));
        rv_searchResult.setAdapter(liveRoomListAdapter);
    }

    /**
     * Handles both submits and text edits. Each submit also records the query as the newest
     * history entry, capped at ten entries.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setListener(new SearchView.InteractionListener() {
            @Override
            public void onSearch(String searchContent) {
                // An empty submit uses the hint instead. If no hint has arrived yet, the submit is
                // ignored.
                if (TextUtils.isEmpty(searchContent)) {
                    if (hintString == null) {
                        return;
                    }
                    searchContent = hintString;
                    searchView.et_content.setText(searchContent);
                }
                search(searchContent, null);
                // The history section is added when it is not shown yet, so the new entry can
                // always go at index 1.
                if (!hasHistorySection()) {
                    searchSumList.add(0, new SearchDataItem("最近搜索:", SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY));
                    for (int i = 0; i < searchHistoryList.size(); i++) {
                        searchSumList.add(i + 1, new SearchDataItem(searchHistoryList.get(i), SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                    }
                }
                // Repeated queries move to the front instead of being duplicated. With history [a,
                // b, c] and query "b", position is 1. Row 2 is removed and "b" is inserted at row
                // 1, giving rows [title, b, a, c].
                if (searchHistoryList.contains(searchContent)) {
                    int position = searchHistoryList.indexOf(searchContent);
                    searchHistoryList.remove(searchContent);
                    searchHistoryList.add(0, searchContent);
                    searchSumList.remove(position + 1);
                    searchSumList.add(1, new SearchDataItem(searchContent, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                } else {
                    searchHistoryList.add(0, searchContent);
                    searchSumList.add(1, new SearchDataItem(searchContent, SearchDataItem.SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT));
                }
                // The list can reach 11 only right after an insert, and the oldest entry is
                // dropped to keep ten. Its row is at index 11 because the title occupies index 0.
                if (searchHistoryList.size() == 11) {
                    searchHistoryList.remove(10);
                    searchSumList.remove(11);
                }
                // The history is saved after every submit, so the order survives restarts.
                PreferenceManager.getInstance().setCurrentUserSearchHistoryLiveRoom(searchHistoryList);
                searchHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChange(String text) {
                // Clearing the box switches back from results or the empty view to the suggestion
                // grid. Any other text change leaves the views as they are.
                if (text.length() == 0) {
                    rv_searchResult.setVisibility(View.GONE);
                    searchResultEmpty.setVisibility(View.GONE);
                    rv_searchData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the keyboard and suggestions, shows a progress bar and posts the query as the single
     * parameter "queryContent". When holder is non-null, the response hides that holder's progress
     * bar instead of the screen-wide one.
     */
    private void search(String searchTopicContent, SearchHistoryAdapter.MyViewHolder holder) {
        hideSoftKeyboard();
        rv_searchData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("queryContent", searchTopicContent);

        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        Call<CommonResult> call = retrofitManager.createRequest(TopicService.class).searchLiveRoom(params);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (holder != null) {
                    holder.progressBar.setVisibility(View.GONE);
                } else if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }

                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "ES搜索失败：" + response.message());
                    return;
                }
                if (commonResult.isError()) {
                    Log.e(TAG, "ES搜索失败：" + commonResult.getErrMsg());
                    return;
                }

                // The response holds two parallel arrays. Element i of "audienceSizeList" is taken
                // as the audience size of element i of "hits".
                rv_searchData.setVisibility(View.GONE);
                JSONObject results = (JSONObject) commonResult.getData();
                Log.d(TAG, "ES搜索完成" + results);
                List<Topic_1> liveRoomSummaryList = JSONObject.parseArray(results.getString("hits"), Topic_1.class);
                List<Integer> audienceSizeList = JSONObject.parseArray(results.getString("audienceSizeList"), Integer.class);
                // Old results are cleared before the empty check, so a query with no hits does not
                // leave the previous query's rows behind.
                searchResultList.clear();
                liveRoomListAdapter.notifyDataSetChanged();
                // No hits shows only the empty view, and the suggestion grid stays hidden.
                if (liveRoomSummaryList == null || liveRoomSummaryList.size() == 0) {
                    if (!searchResultEmpty.isShown()) {
                        searchResultEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                List<LiveRoom> list = new ArrayList<>();
                for (int i = 0; i < liveRoomSummaryList.size(); i++) {
                    Topic_1 topic = liveRoomSummaryList.get(i);
                    LiveRoom liveRoom = new LiveRoom();
                    liveRoom.setId(topic.getId());
                    liveRoom.setManagerId(topic.getManagerId());
                    // The chat id is set to the topic id, not to a separate field.
                    liveRoom.setChatId(topic.getId());

                    liveRoom.setTitle(topic.getTitle());
                    liveRoom.setStatus(topic.getStatus());
                    liveRoom.setVideo(topic.getVideo());
                    liveRoom.setAudienceSize(audienceSizeList.get(i));
                    // The cover is the video cover when a video is present, otherwise the first
                    // picture. When there is neither, no cover is set.
                    if (!TextUtils.isEmpty(topic.getVideo())) {
                        liveRoom.setCover(topic.getVideoCover());
                    } else if (topic.getPictures() != null && topic.getPictures().size() != 0) {
                        liveRoom.setCover(topic.getPictures().get(0));
                    }
                    list.add(liveRoom);
                }
                searchResultList.addAll(list);
                liveRoomListAdapter.notifyDataSetChanged();

                // On success the result grid replaces the empty view from any earlier query.
                searchResultEmpty.setVisibility(View.GONE);
                rv_searchResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // On failure only the progress bar is hidden. The suggestion grid stays hidden
                // until onTextChange sees the box emptied.
                Log.e(TAG, "ES搜索失败：" + t.getMessage());
                if (holder != null) {
                    holder.progressBar.setVisibility(View.GONE);
                } else if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}

/*
 * Lists topics whose review is unfinished, either waiting for review or rejected, with paging by
 * load-more. onCreate binds views through ButterKnife, attaches an adapter that shares topicList,
 * sets up load-more and loads page 1 of the pending list. The title bar menu sets
 * loadWaitVerifyTopic and calls refreshData, which empties the list and restarts from page 1.
 * loadData picks the TopicService query from that flag. Its callback appends rows, advances page
 * and stores hasNextPage, which gates later load-more requests.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.adapter.TopicAbnormalRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicAbnormalRecordActivity extends BaseActivity {

    private static final String TAG = "WithDrawRecordActivity";
    private static final String WAIT_VERIFY = "待审核";
    private static final String FAIL_VERIFY = "未通过审核";

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.rl_recharge_record)
    RecyclerView rv_rechargeRecord;

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    private boolean hasNextPage;
    private List<Topic_1> topicList = new ArrayList<>();
    private TopicAbnormalRecordAdapter adapter;

    /**
     * Page size sent with every request, so each page holds up to 20 rows.
     */
    private int size = 20;
    /**
     * Holds the next page to request. It is reset to 1 on a category change and increased only
     * after a non-empty page.
     */
    private int page = 1;
    private boolean loadWaitVerifyTopic = true; // 决定加载待审核话题还是加载审核未通过的话题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_wait_verify_record);
        ButterKnife.bind(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rv_rechargeRecord.setLayoutManager(layoutManager);

        adapter = new TopicAbnormalRecordAdapter(this, topicList);
        rv_rechargeRecord.setAdapter(adapter);

        initRefreshLayout();

        loadData(true);

        initTitleBar();
    }

    private void initTitleBar() {
        // Sizes the right image to a square of 30 times density pixels, centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.getRightImage().setLayoutParams(params);
        titleBar.setRightTitle("分类");
        // 每个item对应一种审核状态
        List<String> menuItems = new ArrayList<>();
        menuItems.add(WAIT_VERIFY);
        menuItems.add(FAIL_VERIFY);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicAbnormalRecordActivity.this.hideSoftKeyboard();
                // A new popup is built on each click, anchored to the right layout, 100 dp wide
                // and shifted 5 dp left and 3 dp down.
                final ListPopupWindow listPopupWindow = new ListPopupWindow(TopicAbnormalRecordActivity.this);
                listPopupWindow.setAdapter(new MenuArrayAdapter(TopicAbnormalRecordActivity.this, R.layout.right_menu_item, R.id.tv_dialog_item, menuItems));
                listPopupWindow.setAnchorView(titleBar.getRightLayout());
                listPopupWindow.setWidth(Utils.dpToPx(100, TopicAbnormalRecordActivity.this));
                listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setHorizontalOffset(Utils.dpToPx(-5, TopicAbnormalRecordActivity.this));
                listPopupWindow.setVerticalOffset(Utils.dpToPx(3, TopicAbnormalRecordActivity.this));
                listPopupWindow.setDropDownGravity(Gravity.END);
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tx_pop_bg_1));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The popup adapter and this handler share menuItems, so position maps
                        // straight back to a label, and the switch matches it against the two
                        // constants.
                        String itemText = menuItems.get(position);
                        // Picking either entry, even the category already shown, clears the list
                        // and reloads from page 1.
                        switch (itemText) {
                            case WAIT_VERIFY:
                                TopicAbnormalRecordActivity.this.loadWaitVerifyTopic = true;
                                TopicAbnormalRecordActivity.this.refreshData();
                                break;
                            case FAIL_VERIFY:
                                TopicAbnormalRecordActivity.this.loadWaitVerifyTopic = false;
                                TopicAbnormalRecordActivity.this.refreshData();
                                break;
                        }
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
    }

    private void refreshData() {
        // 切换类型后首先清空数据
        topicList.clear();
        adapter.notifyDataSetChanged();

        // Page is reset together with the clear, so the first request of the new category asks for
        // page 1 and starts from an empty list.
        page = 1;
        loadData(true);
    }

    private void loadData(final boolean isFirst) {
        // No request is sent without a network. For load-more, the spinner is still closed so the
        // layout is not left loading.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) refreshLayout.refreshComplete();
            showToast_v1(getString(R.string.network_anomalies));
            return;

        }

        Map<String, Object> params = new HashMap<>();
        params.put("size", size);
        params.put("page", page);
        // The centre progress bar is used only for the first load of a category; load-more relies
        // on the layout's own indicator.
        if (isFirst) progressBar.setVisibility(View.VISIBLE);

        TopicService service = RetrofitManager.getInstance().createRequest(TopicService.class);
        Call<CommonResult> requestCall;
        // Both queries take the same page and size params, and only the endpoint differs by
        // category.
        if (loadWaitVerifyTopic) {
            requestCall = service.queryWaitVerifyTopic(params);
        } else {
            requestCall = service.queryVerifyFailTopic(params);
        }

        requestCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFirst) progressBar.setVisibility(View.GONE);
                else refreshLayout.refreshComplete();
                CommonResult commonResult = response.body();
                if (!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "查询异常主题记录出错 " + response.message());
                    adapter.showErrorView();
                    return;
                }
                // 业务状态错误
                if (commonResult.isError()) {
                    Log.e(TAG, "查询异常主题记录出错 " + commonResult.getErrMsg());
                    adapter.showErrorView();
                    // An expired login token additionally shows a login-expired toast, while other
                    // business errors only show the error view.
                    if (commonResult.getCode().intValue() == Constant.TOKEN_INVALID) {
                        showToast(getString(R.string.login_expire));
                    }
                    return;
                }

                Log.d(TAG, "查询异常主题记录完成 " + page);
                JSONObject result = (JSONObject) commonResult.getData();
                hasNextPage = result.getBoolean("hasNextPage");

                // Once the server reports no further page, the end-of-data footer replaces the
                // loading footer at once.
                if (hasNextPage == false) {
                    refreshLayout.setFooterView(new NoMoreDataFooter(TopicAbnormalRecordActivity.this));
                }

                List<Topic_1> topics = result.getJSONArray("list").toJavaList(Topic_1.class);

                // An empty first page means the category has no topics and shows the empty view.
                // An empty later page changes nothing, and page is not advanced.
                if (topics.size() == 0) {
                    if (page == 1) {
                        adapter.showNoDataView();
                    }
                } else {
                    topicList.addAll(topics);
                    adapter.showNormalView();
                    // For example, after the first page of 20 rows arrives, page becomes 2 for the
                    // next load-more.
                    TopicAbnormalRecordActivity.this.page++;
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A failure ends the indicator and shows the error view. Page and the list keep
                // their values, so a retry repeats the same page.
                if (isFirst) progressBar.setVisibility(View.GONE);
                else refreshLayout.refreshComplete();
                adapter.showErrorView();
                Log.e(TAG, "查询异常主题记录出错 " + t.getMessage());
            }
        });
    }

    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false); // 默认不允许越界下拉处理
        // With pull-down refresh disabled, reloading from page 1 happens only through the category
        // menu.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float offset) {
                // Passes the load-more drag offset to the RecyclerView so the list scrolls along
                // with the footer.
                rv_rechargeRecord.scrollBy(0, (int) offset);
            }
        });
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadingMore() {
                // Load-more sends a request only while the last response reported another page;
                // otherwise it just closes the spinner.
                if (hasNextPage) {
                    loadData(false);
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
    }
}

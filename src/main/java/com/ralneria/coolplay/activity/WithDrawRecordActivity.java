/*
 * Shows the user's withdrawal orders in a RecyclerView, fetched page by page from
 * UserService.detail using a next cursor supplied by the server. onCreate binds views through
 * ButterKnife, wires the adapter and loads the first page with the progress bar showing. Pull to
 * refresh clears the list and the cursor and reloads; load-more fetches another page only while
 * hasNextPage is true. transferList is handed to the adapter and is cleared or appended to in
 * place. Tapping an order asks the server for its details by orders.extra and opens
 * WithdrawActivity with the result.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.adapter.WithdrawRecordAdapter;
import com.ralneria.coolplay.bean.WithdrawData;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Withdraw;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.extra.footer.MaterialFooter;
import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class WithDrawRecordActivity extends BaseActivity {
    private static final String TAG = "WithDrawRecordActivity";
    @BindView(R.id.rl_recharge_record)
    RecyclerView rv_rechargeRecord;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    private List<Orders> transferList = new ArrayList<>();
    private WithdrawRecordAdapter adapter;
    /**
     * True while the last response had a non-empty next cursor; onLoadingMore requests another
     * page only when this is set.
     */
    private boolean hasNextPage;
    /**
     * Paging cursor from the last response. It is null before the first load, so no next key is
     * sent; refresh resets it to an empty string, which is then sent.
     */
    private String next;
    private static final String WAIT_HANDLE = "待处理";
    private static final String TRANSFER_SUCCESS = "已成功";
    private static final String ABNORMAL = "异常";
    //转账查询状态，（1 待处理，3 已成功，2 异常）
    private int queryStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        ButterKnife.bind(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_rechargeRecord.setLayoutManager(linearLayoutManager);
        adapter = new WithdrawRecordAdapter(this, transferList);
        rv_rechargeRecord.setAdapter(adapter);
        // A click on an adapter row passes orders.extra as the out-trade number for the detail
        // request.
        adapter.setCallback(new WithdrawRecordAdapter.Callback() {
            @Override
            public void onclick(Orders orders) {
                getWithdraw(orders.extra);
            }
        });
        initRefreshLayout();
        loadData(true);
    }

    /**
     * Adds a 分类 menu to the title bar. The chosen label is matched against WAIT_HANDLE, ABNORMAL
     * and TRANSFER_SUCCESS, which hold the same strings as menuItems, to set queryStatus before
     * reloading from the first page.
     */
    private void initTitleBar() {
        RelativeLayout.LayoutParams rightIvLp = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        rightIvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.getRightImage().setLayoutParams(rightIvLp);
        titleBar.setRightTitle("分类");
        final List<String> menuItems = new ArrayList<>();
        menuItems.add("待处理");
        menuItems.add("已成功");
        menuItems.add("异常");
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                final ListPopupWindow listPopupWindow = new ListPopupWindow(WithDrawRecordActivity.this);
                MenuArrayAdapter adapter = new MenuArrayAdapter(WithDrawRecordActivity.this, R.layout.right_menu_item, R.id.tv_dialog_item, menuItems);
                listPopupWindow.setAdapter(adapter);
                listPopupWindow.setAnchorView(titleBar.getRightLayout());
                listPopupWindow.setWidth(Utils.dpToPx(100, WithDrawRecordActivity.this));
                listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                listPopupWindow.setHorizontalOffset(Utils.dpToPx(-5, WithDrawRecordActivity.this));
                listPopupWindow.setVerticalOffset(Utils.dpToPx(3, WithDrawRecordActivity.this));
                listPopupWindow.setDropDownGravity(Gravity.END);
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tx_pop_bg_1));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (menuItems.get(position)) {
                            case WAIT_HANDLE:
                                queryStatus = 1;
                                refreshData();
                                break;
                            case ABNORMAL:
                                queryStatus = 2;
                                refreshData();
                                break;
                            case TRANSFER_SUCCESS:
                                queryStatus = 3;
                                refreshData();
                                break;
                        }
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
    }

    /**
     * Does the same reset as pull to refresh, but loads as a first load, so the progress bar shows
     * instead of the pull indicator.
     */
    private void refreshData() {
        transferList.clear();
        next = "";
        adapter.notifyDataSetChanged();
        loadData(true);
    }

    private void loadData(boolean first) {
        //检查网络
        if (!Helper.getInstance().isNetworkConnected()) {
            // Only a refresh or load-more has the layout's indicator running, so only then must it
            // be closed.
            if (!first) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // The progress bar is used only for the first load; later loads rely on the layout's own
        // indicator.
        if (first) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Integer.parseInt(UserProfileManager.getInstance().getUserID()));
        // next is left out only while it is still null, that is, before any page or refresh.
        if (next != null) {
            map.put("next", next);
        }
        RetrofitManager.getInstance().createRequest(UserService.class)
                .detail(map)
                .enqueue(new HttpCallBack<WithdrawData>() {
                    @Override
                    public void onSuccess(WithdrawData data) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.refreshComplete();
                        List<Orders> list = data.list;
                        // Appends when this request was a follow-up page or the page has items.
                        // For example, an empty first page with an empty cursor shows the no-data
                        // view, while an empty later page requested with next "abc" keeps the
                        // normal view.
                        if (!TextUtils.isEmpty(next) || !(list == null || list.size() == 0)) {
                            if (list != null) transferList.addAll(list);
                            adapter.showNormalView();
                        } else {
                            adapter.showNoDataView();
                        }
                        // An empty cursor marks the last page: load-more stops fetching and the
                        // footer becomes NoMoreDataFooter until the next pull to refresh puts back
                        // a MaterialFooter.
                        next = data.next;
                        if (TextUtils.isEmpty(next)) {
                            hasNextPage = false;
                            refreshLayout.setFooterView(new NoMoreDataFooter(WithDrawRecordActivity.this));
                        } else {
                            hasNextPage = true;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        // Both outcomes end the refresh indicator so the layout does not stay in
                        // its loading state.
                        refreshLayout.refreshComplete();
                        showToast(errorMessage);
                    }
                });

    }

    void initRefreshLayout() {
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float y) {
                // Forwards the load-more scroll offset y to the RecyclerView.
                rv_rechargeRecord.scrollBy(0, (int) y);
            }
        });
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Removes the end-of-list footer set on the last page so load-more shows its
                // normal footer again.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(WithDrawRecordActivity.this));
                }
                // The cursor and list are reset before loading so the first page replaces the old
                // rows instead of extending them.
                next = "";
                transferList.clear();
                adapter.notifyDataSetChanged();
                loadData(false);
            }

            @Override
            public void onLoadingMore() {
                if (hasNextPage) {
                    loadData(false);
                } else {
                    // With no next page, closing the indicator at once ends the load-more gesture.
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
    }

    // 提现详情请求
    private void getWithdraw(String outTradeNo) {
        // The result opens WithdrawActivity only when the body is non-null; an error only shows a
        // toast.
        RetrofitManager.getInstance().createRequest(UserService.class).getWithdraw(outTradeNo)
                .enqueue(new HttpCallBack<Withdraw>() {
                    @Override
                    public void onSuccess(Withdraw data) {
                        if (data != null) {
                            WithdrawActivity.startActivity(context, data);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }
                });
    }
}

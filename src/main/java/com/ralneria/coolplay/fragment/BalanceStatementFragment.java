/*
 * Shows the user's balance statements as a paged list that can be filtered by kind.
 * onActivityCreated finds the views, binds the adapter to statementList and loads the first page,
 * then wires the filter dialog and the refresh layout. loadData sends size, page and type, the
 * type coming from queryType. Each request gets a number from requestSeq, and only the newest
 * one's reply may change statementList, page and hasNextPage. The filter dialog resets page and
 * reloads with the new type, so a reply for an older type is ignored.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BalanceStatementAdapter;
import com.ralneria.coolplay.adapter.ConsumeSortAdapter;
import com.ralneria.coolplay.constant.StatementConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConsumeSortDialog;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.easeui.widget.MyTitleBar;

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

public class BalanceStatementFragment extends Fragment implements BottomDialog.InteractionListener {

    private static final String TAG = "BalanceStatement...";
    /**
     * Rows asked for per page.
     */
    private static final int SIZE = 20;
    private MaterialSmoothRefreshLayout refreshLayout;
    private RecyclerView rv_statement;
    private ProgressBar progressBar;
    private List<Statement> statementList = new ArrayList<>();
    private BalanceStatementAdapter statementAdapter;
    /**
     * Next page for load-more. It starts at 1 and goes up by one after each non-empty page.
     */
    private int page = 1;

    private LinearLayout ll_consumption_type;
    private TextView tv_consumption_types;
    private boolean hasNextPage;
    /**
     * Number of the latest request; responses from earlier requests are ignored.
     */
    private int requestSeq;
    /**
     * Position last picked in the filter dialog, handed to the dialog the next time it opens.
     */
    private int selectItem;
    /**
     * Sent as "type" with every request and changed only by the filter dialog.
     */
    private Integer queryType = StatementConstant.STATEMENT_TYPE_ALL;     // 默认查询全部

    public static BalanceStatementFragment newInstance() {
        return new BalanceStatementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.statement_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = getView().findViewById(R.id.refresh_layout);
        rv_statement = getView().findViewById(R.id.rv_statement);
        progressBar = getView().findViewById(R.id.progress_bar);
        ll_consumption_type = getView().findViewById(R.id.ll_consumption_type);
        tv_consumption_types = getView().findViewById(R.id.tv_consumption_types);
        statementAdapter = new BalanceStatementAdapter(getActivity(), statementList);
        rv_statement.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_statement.setAdapter(statementAdapter);

        ((MyTitleBar) getView().findViewById(R.id.title_bar)).setTitle("余额账单");

        // The first load runs before the refresh listener is set. It shows only the progress bar
        // and does not disable pull-to-refresh.
        loadData(true, false);
        initEvent();
        initRefreshLayout();
    }

    private void initEvent() {
        ll_consumption_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label order must match the position cases in the switch below, since the
                // position alone chooses queryType.
                List<String> list = new ArrayList<>();
                list.add("全部");
                list.add("充值");
                list.add("提现");
                list.add("捐赠");
                list.add("红包");
                list.add("转账");
                list.add("悬赏");
                list.add("广告");
                list.add("直播");
                ConsumeSortDialog consumeSortDialog = new ConsumeSortDialog(getActivity(), list, selectItem);
                consumeSortDialog.setCanceledOnTouchOutside(true);
                consumeSortDialog.show();
                //为dialog内的子项设置监听器
                consumeSortDialog.setOnItemClickListener(new ConsumeSortAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position, String content) {
                        tv_consumption_types.setText(content);
                        // 将选中项映射为查询类型
                        switch (position) {
                            case 0:
                                queryType = StatementConstant.STATEMENT_TYPE_ALL;
                                break;
                            case 1:
                                queryType = StatementConstant.STATEMENT_TYPE_RECHARGE;
                                break;
                            case 2:
                                queryType = StatementConstant.STATEMENT_TYPE_TRANSFER;
                                break;
                            case 3:
                                queryType = StatementConstant.STATEMENT_TYPE_DONATION;
                                break;
                            case 4:
                                queryType = StatementConstant.STATEMENT_TYPE_COUPON;
                                break;
                            case 5:
                                queryType = StatementConstant.STATEMENT_TYPE_COIN_TRANSFER;
                                break;
                            case 6:
                                queryType = StatementConstant.STATEMENT_TYPE_REWARD_TASK;
                                break;
                            case 7:
                                queryType = StatementConstant.STATEMENT_TYPE_ADVERTISEMENT_ORDER;
                                break;
                            case 8:
                                queryType = StatementConstant.STATEMENT_TYPE_LIVE;
                                break;
                        }
                        // The reload is both a first load (progress bar) and a refresh (rows
                        // replaced). It also takes a new sequence number, so any reply still
                        // pending for the old type is dropped.
                        page = 1;
                        loadData(true, true);
                        selectItem = position;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                consumeSortDialog.dismiss();
                            }
                        }).start();
                    }
                });
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh puts back a normal footer if the no-more-data footer was installed.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // With no next page, load-more just closes its indicator.
                if (hasNextPage) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     *
     * @param isFirst 是否显示ProgressBar加载
     * @param isRefresh  是否需要刷新，即请求下拉刷新数据
     */
    private void loadData(boolean isFirst, boolean isRefresh) {
        // Offline, only non-first calls have an indicator to stop; a toast is shown either way.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(getContext(),getContext().getString(R.string.network_anomalies),Toast.LENGTH_SHORT).show();
            return;
        }
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("size", SIZE);
        // A refresh asks for page 1; page is reset only when that reply replaces the rows, so a
        // failed refresh leaves load-more on the next page.
        params.put("page", isRefresh ? 1 : page);
        params.put("type", queryType);
        // For example, a refresh takes seq 3 and a filter change then takes seq 4. When reply 3
        // arrives, requestSeq is 4, so it only stops its indicator and returns.
        final int seq = ++requestSeq;
        RetrofitManager.getInstance().createRequest(StatementService.class).queryBalanceStatement(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // UI cleanup runs before the staleness check, so every request's spinner
                        // or indicator ends, even if its data is dropped.
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        if (seq != requestSeq) {
                            return;
                        }
                        CommonResult result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            // page is 1 only when no page has loaded since the start or the last
                            // filter change. So the error view replaces the list only then, and a
                            // failed later page keeps the rows shown.
                            if (page == 1) {
                                statementAdapter.showErrorView();
                            }
                            return;
                        }
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            if (page == 1) {
                                statementAdapter.showErrorView();
                            }
                        } else {
                            Log.d(TAG, "onResponse: " + "获取清单数据完成");
                            JSONObject data = (JSONObject) result.getData();
                            hasNextPage = data.getBoolean("hasNextPage");
                            // The no-more-data footer is set after 2000 ms, and only if the
                            // fragment still has an activity.
                            if (!hasNextPage) {
                                refreshLayout.postDelayed(() -> {
                                    if (getActivity() != null) {
                                        refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                    }
                                }, 2000);
                            }
                            List<Statement> list = data.getJSONArray("list").toJavaList(Statement.class);
                            // A refresh clears the rows even when the new page is empty. So
                            // switching to a type with no entries leaves an empty list with the
                            // no-data view.
                            if (isRefresh) {
                                statementList.clear();
                                page = 1;
                            }
                            // For example, a first page of 20 rows is appended and page goes from
                            // 1 to 2, so load-more asks for page 2.
                            if (list.size() > 0) {
                                statementList.addAll(list);
                                statementAdapter.showNormalView();
                                page++;
                            } else {
                                statementAdapter.showNoDataView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // A failure shows the error view only if it belongs to the newest request
                        // and nothing has loaded yet.
                        if (seq == requestSeq && page == 1) {
                            statementAdapter.showErrorView();
                        }
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onDialogItemViewClick(int position, String content) {

    }
}

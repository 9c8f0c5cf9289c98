/*
 * Shows a paged list of deposit statements for one of three deposit types, fetching 20 rows per
 * request from StatementService into statementList, which the adapter displays. onActivityCreated
 * wires the views, starts the first load, then sets up pull-to-refresh, load-more and the type
 * picker. loadData shares page, hasNextPage and queryType with those listeners: the type picker
 * and pull-to-refresh request page 1 and replace the rows, while load-more appends the next page.
 * requestGeneration lets a reply count only if no list-replacing load started after it was sent.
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
import com.ralneria.coolplay.adapter.ConsumeSortAdapter;
import com.ralneria.coolplay.adapter.DepositStatementAdapter;
import com.ralneria.coolplay.constant.StatementConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.StatementService;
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

public class DepositStatementFragment extends Fragment {

    private static final String TAG = "DepositStatementF";
    private MaterialSmoothRefreshLayout refreshLayout;
    private TextView tv_consumption_types;
    private ProgressBar progressBar;
    private RecyclerView rv_statement;
    private DepositStatementAdapter statementAdapter;
    private LinearLayout ll_consumption_type;
    /**
     * Null until the first successful reply; onLoadingMore treats null like false and just ends
     * the load-more spinner.
     */
    private Boolean hasNextPage;
    /**
     * Index last chosen in the type dialog, handed to the next dialog it opens; starts at 0, the
     * same position that queryType's initial value corresponds to.
     */
    private int selectItem;

    private List<Statement> statementList = new ArrayList<>();
    private static final int SIZE = 20;
    /**
     * Type sent with every request; its initial value is the one position 0 selects, so the
     * default matches selectItem's initial 0.
     */
    private Integer queryType = StatementConstant.STATEMENT_TYPE_DEPOSIT;
    /**
     * Next page load-more asks for; it rises by one after each non-empty page and goes back to 1
     * on a successful refresh, e.g. after pages 1 and 2 arrive it is 3.
     */
    private int page = 1;
    /**
     * Bumped by every load that replaces the list, so responses of older requests are ignored.
     */
    private int requestGeneration;

    public static DepositStatementFragment newInstance() {
        return new DepositStatementFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        statementAdapter = new DepositStatementAdapter(getActivity(), statementList);
        rv_statement.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_statement.setAdapter(statementAdapter);
        MyTitleBar titleBar = getView().findViewById(R.id.title_bar);
        titleBar.setTitle("保证金账单");

        // The first load runs before the listeners are attached; isFirst makes it use the progress
        // bar rather than the refresh layout's spinner.
        loadData(true, false);
        initRefreshLayout();
        initEvent();
    }

    private void initEvent(){
        ll_consumption_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these labels must match the position cases in the switch below,
                // since the position picks the type constant.
                List<String> date = new ArrayList<>();
                date.add("全部");
                date.add("广告");
                date.add("悬赏");
                final ConsumeSortDialog consumeSortDialog = new ConsumeSortDialog(getActivity(), date, selectItem);
                consumeSortDialog.setCanceledOnTouchOutside(true);
                consumeSortDialog.show();
                consumeSortDialog.setOnItemClickListener(new ConsumeSortAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position, String data) {
                        tv_consumption_types.setText(data);
                        switch (position){
                            case 0:
                                queryType = StatementConstant.STATEMENT_TYPE_DEPOSIT;
                                break;
                            case 1:
                                queryType = StatementConstant.STATEMENT_TYPE_ADVERTISEMENT_DEPOSIT;
                                break;
                            case 2:
                                queryType = StatementConstant.STATEMENT_TYPE_REWARD_DEPOSIT;
                                break;
                        }
                        // Back to page 1 for the new type. isRefresh requests page 1 and clears the
                        // old rows only once the new page arrives.
                        page = 1;
                        // isFirst shows the progress bar and makes the reply hide it rather than
                        // call refreshComplete; isRefresh bumps the generation, so any page still
                        // in flight for the previous type is dropped.
                        loadData(true,true);
                        selectItem = position;
                        // close the dialog shortly after the selection is shown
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
                // The no-more footer installed after a last page would otherwise stay after a
                // refresh; putting a MaterialFooter back lets load-more show its normal indicator
                // again.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false,true);
            }

            @Override
            public void onLoadingMore() {
                // Boolean.TRUE.equals avoids unboxing the null that hasNextPage holds before the
                // first reply.
                if (Boolean.TRUE.equals(hasNextPage)) {
                    loadData(false,false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    private void loadData(final boolean isFirst, final boolean isRefresh){
        // Offline, nothing is sent and the generation is not bumped, so a reply still pending
        // keeps counting; non-first loads stop the refresh layout's spinner here because no
        // callback will.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        } else if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Load-more keeps the current generation, so its reply is dropped if a refresh or type
        // change starts before it returns.
        if (isRefresh) {
            requestGeneration++;
        }
        final int generation = requestGeneration;
        Map<String, Object> map = new HashMap<>();
        map.put("size", SIZE);
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        map.put("page", isRefresh ? 1 : page);
        map.put("type", queryType);
        StatementService statementService = RetrofitManager.getInstance()
                .createRequest(StatementService.class);
        statementService.queryDepositStatement(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Indicators are cleared before the generation check, so a stale reply still stops
                // the spinner or progress bar its own request started.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                if (generation != requestGeneration) {
                    return;
                }
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // The error view replaces the list only while page is 1, i.e. before a
                        // non-empty page has been counted; once load-more has advanced page, a
                        // failed request leaves the listed rows in place.
                        if (page == 1) {
                            statementAdapter.showErrorView();
                        }
                    } else {
                        Log.d(TAG, "onResponse: 获取清单数据完成");
                        JSONObject jsonObject = (JSONObject) result.getData();
                        hasNextPage = jsonObject.getBoolean("hasNextPage");
                        if (!hasNextPage) {
                            // The footer swap is delayed 2000 ms, and getActivity() is checked
                            // then because the fragment may have been detached in the meantime.
                            refreshLayout.postDelayed(() -> {
                                if (getActivity() != null) {
                                    refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                }
                            }, 2000);
                        }
                        List<Statement> list = jsonObject.getJSONArray("list").toJavaList(Statement.class);
                        // Old rows are cleared only here, once the replacement page has arrived;
                        // page restarts at 1 and the increment below makes it 2 when the page has
                        // rows.
                        if (isRefresh) {
                            statementList.clear();
                            page = 1;
                        }
                        if (list.size() > 0) {
                            statementList.addAll(list);
                            statementAdapter.showNormalView();
                            page++;
                        } else {
                            // An empty page shows the no-data view and leaves page unchanged, so
                            // the next load-more asks for that same page again.
                            statementAdapter.showNoDataView();
                        }
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    if (page == 1) {
                        statementAdapter.showErrorView();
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
                if (generation != requestGeneration) {
                    return;
                }
                if (page == 1) {
                    statementAdapter.showErrorView();
                }
                t.printStackTrace();
            }
        });
    }
}

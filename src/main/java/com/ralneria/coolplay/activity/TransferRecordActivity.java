/*
 * Shows the logged-in user's coin transfer records as a paged list that grows through load-more.
 * onCreate puts the adapter over transferList and runs the first load unless the user is
 * temporary. loadData requests the current page with 20 rows, appends the rows to the same list,
 * advances page, and records hasNextPage. The refresh-layout listener uses that state to decide
 * whether to load more, and a refresh resets page to 1. page, hasNextPage and transferList are the
 * state shared between these steps.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TransferRecordAdapter;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TransferService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.RPTitleBar;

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

public class TransferRecordActivity extends BaseActivity {

    private static final String TAG = "TransferRecordActivity";
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rv_transfer_list)
    RecyclerView rv_transferList;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    private TransferRecordAdapter transferRecordAdapter;
    private int page = 1;
    private boolean hasNextPage = true;
    /**
     * The adapter is given this same list instance, and loadData changes it in place.
     */
    private List<CoinTransfer> transferList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);
        ButterKnife.bind(this);
        transferRecordAdapter = new TransferRecordAdapter(this, transferList);
        rv_transferList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_transferList.setAdapter(transferRecordAdapter);
        // Temporary users get the no-data view, and no request is sent.
        if(isTempUser()){
            transferRecordAdapter.showNoDataView();
        }else{
            loadData(true, false);
        }
        initRefreshLayout();
        initTitleBar();
    }

    private void initTitleBar(){
        RPTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setSubTitleVisibility(View.GONE);
        titleBar.setRightImageResource(R.drawable.tx_right_menu_yellow);
        titleBar.setRightImageLayoutVisibility(View.VISIBLE);
        titleBar.setTitle("转账记录");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the status
     * bar is painted with the red top colour.
     */
    @Override
    protected void setStatusDark(){
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.rp_top_red_color));
    }

    private void initRefreshLayout() {
        // Pull-to-refresh is disabled and load-more is enabled, so the gesture only ever asks for
        // the next page.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                // With no next page or a temporary user, no request is made and refreshComplete
                // just ends the loading animation.
                if (hasNextPage && !isTempUser()) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }

            @Override
            public void onRefreshing() {
                // A refresh starts again from page 1 and puts the normal footer back if the
                // no-more-data footer was showing.
                page = 1;
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(TransferRecordActivity.this));
                }
                if(!isTempUser()){
                    loadData(false, true);
                }
            }
        });
    }

    /**
     * isFirst shows the progress bar instead of using the refresh layout's animation; isRefresh
     * clears the list before the new rows are added.
     */
    private void loadData(boolean isFirst, boolean isRefresh){
        if (!Helper.getInstance().isNetworkConnected()) {
            // No refresh animation runs during the first load, so it is ended only for later
            // loads.
            if(!isFirst){
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // page is 1-based. For example, after two non-empty pages, page is 3 and the next request
        // asks for rows 41 to 60.
        params.put("page", page);
        params.put("size", 20);
        if(isFirst){
            // 第一次加载数据则显示progress
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(TransferService.class)
                .queryTransfer(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if(isFirst){
                            progressBar.setVisibility(View.INVISIBLE);
                        }else{
                            refreshLayout.refreshComplete();
                        }
                        CommonResult commonResult = response.body();
                        if(!response.isSuccessful() || commonResult == null){
                            Log.e(TAG, "onResponse: "+response.message());
                            showToast(getString(R.string.system_busy));
                            transferRecordAdapter.showErrorView();
                            return;
                        }
                        if(commonResult.isError()){
                            Log.e(TAG, "onResponse: "+commonResult.getErrMsg());
                            showToast(getString(R.string.system_busy));
                            transferRecordAdapter.showErrorView();
                            return;
                        }
                        JSONObject jsonObjectData = (JSONObject) commonResult.getData();
                        Log.d(TAG, "onResponse: 获取转账记录完成"+jsonObjectData.toJSONString());
                        // When the server reports no next page, the no-more-data footer is swapped
                        // in after a 1000 ms delay.
                        hasNextPage = jsonObjectData.getBoolean("hasNextPage");
                        if (!hasNextPage) {
                            Log.d(TAG, "onResponse: 没有更多数据了");
                            refreshLayout.postDelayed(
                                    () -> refreshLayout.setFooterView(new NoMoreDataFooter(TransferRecordActivity.this)), 1000);
                        }
                        JSONArray jsonArray = jsonObjectData.getJSONArray("list");
                        List<CoinTransfer> newTransferList = jsonArray.toJavaList(CoinTransfer.class);
                        // Old rows are cleared only after a successful refresh response, so a
                        // failed refresh keeps the current list.
                        if(isRefresh){
                            transferList.clear();
                        }
                        // page advances only when rows arrive. For example, page 1 with 20 rows
                        // sets page to 2, and an empty page 2 leaves it at 2. An empty first page
                        // shows the no-data view.
                        if(newTransferList.size() > 0){
                            transferList.addAll(newTransferList);
                            transferRecordAdapter.showNormalView();
                            page++;
                        }else{
                            if(page == 1){
                                transferRecordAdapter.showNoDataView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if(isFirst){
                            progressBar.setVisibility(View.INVISIBLE);
                        }else{
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: "+t.getMessage());
                        transferRecordAdapter.showErrorView();
                    }
                });
    }

    /**
     * A user counts as temporary when their type equals USER_TYPE_TEMP.
     */
    private boolean isTempUser(){
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        return user.getType() == Constant.USER_TYPE_TEMP;
    }
}

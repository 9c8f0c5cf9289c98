/*
 * Shows a paged list of users who follow, or are followed by, the user whose id arrives in the
 * intent, and titles the screen by comparing that id with the logged-in user's id. onCreate binds
 * the views, hands the shared fansList to the adapter, then calls loadData(true) for the first
 * page. Later pages are requested from the refresh layout's load-more callback through
 * loadData(false). Each successful response appends users to fansList and advances page, and the
 * server's hasNextPage flag stops further requests. onActivityResult swaps in edited users at
 * their positions in the same list.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.FollowFansRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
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

public class FollowFansRecordActivity extends BaseActivity {

    private static final String TAG = "FollowFansRecord";

    private boolean isShowFans;//显示的是粉丝还是关注

    /**
     * Owned by this activity but read by the adapter, so it is only ever mutated in place (addAll,
     * set) and never reassigned.
     */
    private List<User> fansList = new ArrayList<>();

    private FollowFansRecordAdapter adapter;
    private RecyclerView rv_forwardRecord;

    private String uid;

    private MyTitleBar titleBar;
    private ProgressBar progressBar;
    private MaterialSmoothRefreshLayout refreshLayout;

    /**
     * One-based page number sent to the server, advanced only after a non-empty page arrives, so a
     * failed or empty request asks for the same page again.
     */
    private int page = 1;
    private final int SIZE = 10;//size
    /**
     * Starts true so the first load-more reaches the server; after that it mirrors the last
     * response's hasNextPage.
     */
    private boolean hasNextPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans_record);

        // A missing extra defaults to false, which shows the following list rather than the fans
        // list.
        isShowFans = getIntent().getBooleanExtra("IS_SHOW_FANS", false);

        uid = getIntent().getStringExtra("uid");

        String loginUid = UserProfileManager.getInstance().getLoginUserInfo().getuId();

        rv_forwardRecord = findViewById(R.id.rv_forward_record);
        progressBar = findViewById(R.id.progress_bar);
        titleBar = findViewById(R.id.title_bar);

        if (isShowFans) {
            // The caller must pass a "uid" extra, because it is dereferenced here before any
            // request is made.
            if (uid.equals(loginUid)) {
                titleBar.setTitle("我的粉丝");
            } else {
                titleBar.setTitle("Ta的粉丝");
            }
        } else {
            if (uid.equals(loginUid)) {
                titleBar.setTitle("我的关注");
            } else {
                titleBar.setTitle("Ta的关注");
            }
        }

        initRefreshLayout();

        adapter = new FollowFansRecordAdapter(this, fansList);

        rv_forwardRecord.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_forwardRecord.setAdapter(adapter);

        loadData(true);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScroll(false);
        // Pull-to-refresh is turned off while load-more stays on, so in practice only
        // onLoadingMore drives loading.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadingMore() {
                // Once the server has said there are no more pages, the spinner is closed at once
                // and no request is sent.
                if (hasNextPage) {
                    loadData(false);
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
    }

    /**
     * isFirst selects which loading indicator to close: the progress bar for the initial load, or
     * the refresh layout for load-more, which would keep spinning if refreshComplete were not
     * called.
     */
    private void loadData(boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Request parameters: page and SIZE give the window, uId names the profile owner, and
        // isShowFans picks fans versus following.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("size", SIZE);
        map.put("uId", uid);
        map.put("isShowFans", isShowFans);

        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .loadFollowFansList(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();

                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                adapter.showErrorView();
                                return;
                            }
                            JSONObject jo = (JSONObject) result.getData();
                            // A successful response with no data object is treated as an empty
                            // result, not an error.
                            if (jo == null) {//说明没有数据
                                //显示没有数据的界面
                                adapter.showNoDataView();
                                return;
                            }
                            Log.d(TAG, "onResponse: "+jo.toString());
                            jo.getInteger("total");

                            hasNextPage = jo.getBoolean("hasNextPage");
                            if (!hasNextPage) {
                                // The no-more-data footer is installed 2000 ms later rather than
                                // straight away.
                                refreshLayout.postDelayed(() -> {
                                    refreshLayout.setFooterView(new NoMoreDataFooter(FollowFansRecordActivity.this));
                                }, 2000);
                            }

                            List<User> users = jo.getJSONArray("list").toJavaList(User.class);
                            // An empty page leaves page and the view state unchanged; for example,
                            // ten users on page 1 are appended and page becomes 2.
                            if (users.size() != 0) {
                                fansList.addAll(users);
                                adapter.showNormalView();
                                page++;
                            }

                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            adapter.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // On a transport failure the same indicator is closed as in onResponse
                        // before the error view is shown.
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        adapter.showErrorView();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // A result with request code 0 must carry the edited user as "target_user"; every list
        // entry with the same uId is replaced and its row redrawn.
        if (requestCode == 0) {
            User user = data.getParcelableExtra("target_user");//修改之后的用户信息
            String uId = user.getUId();
            for (int i = 0; i < fansList.size(); i++) {
                if ((fansList.get(i)).getUId().equals(uId)) {
                    fansList.set(i, user);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}

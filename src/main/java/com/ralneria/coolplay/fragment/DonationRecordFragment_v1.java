/*
 * Shows one user's sent donations as a paged list, requesting pages of 20 from the donation
 * service and appending them into a list the adapter is built on. The list either starts empty and
 * page 1 is loaded when the view is created, or starts from rows passed in the arguments.
 * Pull-down refresh is switched off in setup, so further pages come from the load-more footer,
 * which calls loadData while the last response said another page exists. A temporary user viewing
 * their own records gets the no-data view and makes no requests. Edits made on a detail screen are
 * copied back into matching rows in onActivityResult.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.DonationRecordAdapter_v1;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationRecordFragment_v1 extends BaseFragment {
    private static final String TAG = "DonationRecordFragment";

    private static final String ARG_DONATION_LIST = "donationList";
    private static final String ARG_USER_ID = "uId";

    /**
     * Page size sent as "size" with every request.
     */
    private static final int SIZE = 20;

    private RecyclerView recyclerView;
    private MaterialSmoothRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    private DonationRecordAdapter_v1 donationRecordAdapter;
    private List<Donation> donationList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    /**
     * Next page to request. Starts at 1, or at 2 after a bundled first page, is reset to 1 by
     * refresh, and only advances after a page that returned items.
     */
    private int page = 1;
    /**
     * Overwritten from each successful response. While false, load-more only ends the footer's
     * loading state and sends no request. Refresh does not reset it.
     */
    private boolean hasNextPage = true;
    /**
     * Sent as the "uId" request parameter, stamped onto each fetched donation, and compared with
     * the logged-in user in isTempUser.
     */
    private String uId;
    private User loginUser;
    /**
     * Request code; onActivityResult acts only on results that carry this code.
     */
    public static final int TO_DONATION_DETAIL = 1;
    /**
     * May be null, in which case first-load progress is not shown and the response path calls
     * refreshComplete instead.
     */
    private InteractionListener listener;

    public DonationRecordFragment_v1() {
        // Required empty public constructor
    }

    /**
     * 首次加载
     */
    public static DonationRecordFragment_v1 newInstance(String uId) {
        // No list argument, so onCreate keeps the empty list and onCreateView starts a first load
        // of page 1.
        DonationRecordFragment_v1 fragment = new DonationRecordFragment_v1();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, uId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 不再加载
     */
    public static DonationRecordFragment_v1 newInstance(ArrayList<Donation> donations, String uId) {
        // A non-empty bundled list suppresses the first load. An empty one behaves like the other
        // factory.
        DonationRecordFragment_v1 fragment = new DonationRecordFragment_v1();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, uId);
        args.putParcelableArrayList(ARG_DONATION_LIST, donations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uId = getArguments().getString(ARG_USER_ID);
            if (getArguments().containsKey(ARG_DONATION_LIST)) {
                // Replaces the field's initial list before the adapter is built from it below, so
                // later clear and addAll calls work on this same instance.
                donationList = getArguments().getParcelableArrayList(ARG_DONATION_LIST);
                // Non-empty bundled rows stand for page 1, so load-more goes on from page 2.
                if (donationList.size() > 0)
                    page = 2;
            }
        }

        // Built in onCreate rather than onCreateView, so one adapter and its list survive view
        // recreation and keep rows already loaded.
        donationRecordAdapter = new DonationRecordAdapter_v1(getContext(), donationList);
        // Read once; isTempUser dereferences it on every check.
        loginUser = UserProfileManager.getInstance().getLoginUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.contibution_record_item_list, container, false);

        Context context = view.getContext();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.rv_donation);
        progressBar = view.findViewById(R.id.progress_bar);

        /**
         * 如果捐赠列表为空，只能去加载
         */
        if (donationList.size() == 0) {
            /**
             * 显示"无数据"
             */
            if (isTempUser()) {
                // A temporary user viewing their own empty list sees "no data" without any
                // request.
                donationRecordAdapter.showNoDataView();
            }
            /**
             * 不是临时用户
             */
            else {
                /**
                 * 需要展示加载动画
                 */
                loadData(true, false);
            }
        }

        /**
         * 初始化RecyclerView变量
         */
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Must be set before setAdapter. RecyclerView rejects changing stable ids once the adapter
        // has observers, and the adapter outlives the view, so it is set only once.
        if (!donationRecordAdapter.hasStableIds()) {
            // The flag is changed only when it is not already on, so a recreated view does not
            // change it again after the adapter has observers.
            donationRecordAdapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(donationRecordAdapter);

        /**
         * 初始化下拉刷新变量
         */
        refreshLayout.setEnableOverScroll(false);
        // Pull-down refresh is off. Load-more at the bottom stays on even when the rows do not
        // fill the screen.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);

        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float currentPercent) {
                // Scrolls the list along with the footer's drag, truncated to whole pixels, so the
                // last rows stay in view.
                recyclerView.scrollBy(0, (int) currentPercent);
            }
        });

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                Log.d(TAG, "onRefreshBegin: 正在刷新");
                // Reset so the response replaces the list starting from the first page.
                page = 1;
                /**
                 * 临时用户不允许刷新
                 */
                if (!isTempUser()) {
                    loadData(false, true);
                }
            }

            @Override
            public void onLoadingMore() {
                /**
                 * 还可以有更多数据,临时用户不允许加载更多
                 */
                if (hasNextPage && !isTempUser()) {
                    // isFirst is false, so the callback ends the footer's loading state instead of
                    // touching the progress bar.
                    loadData(false, false);
                }
                /**
                 * 不再有更多消息
                 */
                else {
                    // No request will follow, so the loading state has to be ended here.
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
        return view;
    }

    /**
     * isFirst routes progress through the listener and isRefresh clears the list before new rows
     * are added. The page number advances only after a page that returned items.
     */
    void loadData(final boolean isFirst, final boolean isRefresh) {
        /**
         * 检查网络
         */
        if (!Helper.getInstance().isNetworkConnected()) {
            // A first load has no footer or refresh in progress to end.
            if (!isFirst)
                refreshLayout.refreshComplete();
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        /**
         * 如果是第一次加载显示加载动画
         */
        if (isFirst) {
            if (listener != null) {
                listener.showProgressBar(true);
            }
        }

        // Paging parameters for the request.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", SIZE);
        params.put("uId", uId);

        Call<CommonResult> querySentDonationsCall = RetrofitManager.getInstance().createRequest(DonationService.class).querySentDonations(params);
        querySentDonationsCall.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                /**
                 * 如果是第一次加载要关闭加载动画
                 */
                if (isFirst && listener != null) {
                    // When isFirst is set but no listener exists, the else branch runs and
                    // refreshComplete is called instead.
                    listener.showProgressBar(false);
                }

                /**
                 * 如果是其他加载要关闭下拉刷新
                 */
                else {
                    refreshLayout.refreshComplete();
                }
                // Retrofit leaves the body null for non-2xx replies, so the body is checked
                // together with isSuccessful.
                CommonResult commonResult = response.body();
                if (response.isSuccessful() && commonResult != null) {
                    if (commonResult.isError()) {
                        Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                        showToast(mContext.getString(R.string.system_busy));
                        donationRecordAdapter.showErrorView();
                        return;
                    }

                    JSONObject data = (JSONObject) commonResult.getData();
                    Log.d(TAG, "onResponse: 获取捐赠数据完成" + data.toString());

                    /**
                     * 更新变量
                     */
                    hasNextPage = data.getBoolean("hasNextPage");

                    /**
                     * 处理没有下一页的情况
                     */
                    if (!hasNextPage) {
                        // The no-more footer is swapped in after 1 s, and only while the fragment
                        // is still attached to an activity.
                        refreshLayout.postDelayed(() -> {
                            if (getActivity() != null) {
                                refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                            }
                        }, 1000);
                    }

                    // Converts the "list" array of the page into Donation objects.
                    List<Donation> tempList = data.getJSONArray("list").toJavaList(Donation.class);

                    // The list is cleared only after a successful reply, so a failed refresh keeps
                    // the old rows.
                    if (isRefresh)
                        donationList.clear();

                    if (tempList.size() > 0) {
                        /**
                         * 更新数据
                         */
                        for (Donation donation : tempList) {
                            // Every row is stamped with the user id the page was requested for.
                            donation.setmId(uId);
                        }
                        donationList.addAll(tempList);
                        donationRecordAdapter.showNormalView();

                        /**
                         * 准备下一次加载
                         */
                        page += 1;
                    } else if (page == 1) {
                        // An empty page 1 means the user has no records. For example, an empty
                        // page 3 leaves page at 3 and the list unchanged.
                        donationRecordAdapter.showNoDataView();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(mContext.getString(R.string.system_busy));
                    // Covers HTTP errors and a null body.
                    donationRecordAdapter.showErrorView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                /**
                 * 如果是第一次加载要关闭加载动画
                 */
                if (isFirst && listener != null) {
                    listener.showProgressBar(false);
                }

                /**
                 * 如果是其他加载要关闭下拉刷新
                 */
                else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A network failure shows the error view without a toast.
                donationRecordAdapter.showErrorView();
            }
        });
    }

    private boolean isTempUser() {
        // True only when viewing one's own id with the temporary user type. Another user's list
        // always loads.
        return TextUtils.equals(uId, loginUser.getuId()) && loginUser.getType().intValue() == Constant.USER_TYPE_TEMP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed detail screens change nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case TO_DONATION_DETAIL:
                Donation updatedDonation = data.getParcelableExtra("donation");
                if (updatedDonation == null)
                    return;
                /**
                 * 找到更新过后的这个对象
                 */
                for (int i = 0; i < donationList.size(); i++) {
                    Donation one = donationList.get(i);
                    // Matching is by id, and the loop does not stop, so every row with that id is
                    // updated.
                    if (TextUtils.equals(updatedDonation.getId(), one.getId())) {
                        /**
                         * 更新捐赠状态和更新时间
                         */
                        one.setStatus(updatedDonation.getStatus());
                        one.setUpdated(updatedDonation.getUpdated());
                        // Only the changed row is rebound, notified by its index in the shared
                        // list.
                        donationRecordAdapter.notifyItemChanged(i);
                    }
                }
                break;
        }

    }

    /**
     * Must be set before onCreateView runs for the first load to show progress, because loadData
     * reads the listener when it starts.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        /**
         * Called with true before the first request and with false on its response or failure.
         */
        void showProgressBar(boolean show);
    }
}

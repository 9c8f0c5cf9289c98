/*
 * Shows who received a multi-recipient coupon: a header built once from the Coupon passed in the
 * arguments, with a paged list of receipt records below it, fetched ten at a time. The coupon
 * arrives through newInstance as a Parcelable and is read back in initViewsAndEvents. Its id goes
 * into every page request. loadData fetches the page held in the page field, appends the returned
 * records to couponList, which the adapter shares, and then advances page. The hasNextPage flag
 * from each response decides whether the next load-more gesture fetches again or just ends the
 * spinner.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MultipleCouponReceiverItemAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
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

public class MultipleCouponDetailFragment extends BaseFragment {
    private static final String TAG = "MultipleCouponDetailFra";
    private static final String ARGS_COUPON_INFO = "COUPON";



    private User targetUser;
    private Coupon coupon;

    private TextView tvUserName;
    private TextView tvGreeting;
    private TextView tvMoneyStatus;
    private TextView tvMoneyAmount;
    private ImageView ivAvatar;
    private TextView tvMoneyUse;
    private ImageView ivGroupIcon;
    private ProgressBar progressBar;

    private MaterialSmoothRefreshLayout refreshLayout;

    /**
     * The same list instance is handed to the adapter, so loadData appends to it in place rather
     * than replacing it.
     */
    private ArrayList<Coupon> couponList = new ArrayList<>();
    private MultipleCouponReceiverItemAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    //下一页是否有数据
    private boolean hasNextPage;
    //记录请求的页数
    private int page = 1;


    /**
     * Use this instead of the constructor: the coupon travels in the arguments bundle, which the
     * framework keeps across fragment recreation and initViewsAndEvents reads back.
     */
    public static MultipleCouponDetailFragment newInstance(Coupon coupon) {
        MultipleCouponDetailFragment fragment = new MultipleCouponDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_COUPON_INFO, coupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_multiple_coupon_detail_layout, container, false);
       // All setup, including the first network request, runs here during onCreateView.
       initViewsAndEvents(view);

        return view;

    }

    protected void initViewsAndEvents(View view) {
        // Requires the arguments set by newInstance; coupon and targetUser read here feed
        // setHeaderViews and every loadData request.
        if (getArguments() != null) {
            coupon = getArguments().getParcelable(ARGS_COUPON_INFO);
            targetUser=coupon.getTargetUser();
        }
        RecyclerView recyclerView = view.findViewById(R.id.money_detail_list);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MultipleCouponReceiverItemAdapter(getActivity(), couponList);
        recyclerView.setAdapter(mAdapter);

        // initView must run before setHeaderViews and loadData, because both write to the views it
        // looks up.
        initView(view);
        setHeaderViews(coupon.getTotalCount());

        initRefreshLayout();

        loadData(true);

    }

    private void initView(View view) {
        tvUserName = view.findViewById(R.id.tv_money_sender);
        tvGreeting = view.findViewById(R.id.tv_greeting);
        tvMoneyStatus = view.findViewById(R.id.tv_money_status);
        tvMoneyAmount = view.findViewById(R.id.tv_money_amount);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvMoneyUse = view.findViewById(R.id.tv_money_use);
        ivGroupIcon = view.findViewById(R.id.iv_group_random);
        progressBar = view.findViewById(R.id.progress_bar);
        refreshLayout = view.findViewById(R.id.refresh_layout);


    }

    /**
     * Refresh is disabled and load-more is enabled, even when the list does not fill the screen,
     * so pulling up for the next page is the gesture that stays active.
     */
    private void initRefreshLayout() {
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableOverScroll(false);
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
                // With no next page the spinner is stopped at once, so the layout does not stay in
                // its loading state.
                if (hasNextPage){
                    loadData(false);
                }else{
                    //提示不需要再刷新
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }

            }
        });
    }

    /**
     * 加载领取记录
     * @param isFirst 是否为初始化加载
     */
    private void loadData(boolean isFirst) {
        // When offline, a load-more gesture still needs refreshComplete to end its spinner, while
        // the first load has not shown any indicator yet and only gets the toast.
        if (!Helper.getInstance().isNetworkConnected()){
            if (!isFirst){
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Request body: the page number, a fixed page size of 10, and the coupon id. For example,
        // after two full pages the third load sends page=3.
        Map<String,Object> params = new HashMap<>();
        params.put("page",page);
        params.put("size",10);
        params.put("couponId",coupon.getId());
        if (isFirst){
            progressBar.setVisibility(View.VISIBLE);
        }

        RetrofitManager.getInstance().createRequest(CouponService.class).getMultipleCouponReceivedRecord(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The first load is shown by the progress bar and later loads by the refresh
                // footer, so each path hides only its own indicator.
                if (isFirst){
                    progressBar.setVisibility(View.GONE);
                }else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                if (!response.isSuccessful()||result==null){
                    Log.e(TAG, "获取红包记录出错："+response.message());
                    showToast(mContext.getString(R.string.system_busy));
                    // The error view replaces the list only while nothing has loaded, since page
                    // stays at 1 until a page returns rows; a failed later page keeps the rows
                    // already shown.
                    if (page==1){
                        mAdapter.showErrorView();
                    }
                    return;
                }
                if (result.isError()){
                    Log.e(TAG, "获取红包记录出错："+result.getErrMsg());
                    showToast(mContext.getString(R.string.system_busy));
                    if (page==1){
                        mAdapter.showErrorView();
                    }
                    return;
                }
                // data is read as a fastjson JSONObject carrying total, hasNextPage and list.
                JSONObject jsonObject = (JSONObject) result.getData();
                Log.d(TAG, "onResponse: "+jsonObject.toString());
                //返回的总条数
                jsonObject.getInteger("total");
                //是否有下一页
                hasNextPage = jsonObject.getBoolean("hasNextPage");
                // Swaps in the no-more-data footer after one second; the getActivity check skips
                // it if the fragment has been detached by then.
                if (!hasNextPage){
                    refreshLayout.postDelayed(() -> {
                        if (getActivity()==null) return;
                        NoMoreDataFooter noMoreDataFooter = new NoMoreDataFooter(getActivity());
                        refreshLayout.setFooterView(noMoreDataFooter);
                    },1000);
                }
                // Example: page 1 returns 10 rows, so couponList holds 10 and page becomes 2. An
                // empty list leaves page unchanged and shows the no-data view only on page 1.
                List<Coupon> list  = jsonObject.getJSONArray("list").toJavaList(Coupon.class);
                if (list.size()!=0){
                    couponList.addAll(list);
                    mAdapter.showNormalView();
                    //数据页数+1
                    page++;
                }else {
                    //说明一条数据都没有
                    if (page==1){
                        mAdapter.showNoDataView();
                    }
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable throwable) {
                if (isFirst){
                    progressBar.setVisibility(View.GONE);
                }else {
                    refreshLayout.refreshComplete();
                }
                // Same rule as in onResponse: the error view appears only when no page has loaded
                // yet.
                if (page==1){
                    mAdapter.showErrorView();
                }
                Log.e(TAG, "onFailure: "+throwable.getMessage());
            }
        });
    }

    /**
     * Fills the header from coupon and targetUser. The amount and its label hide when the amount
     * is null, and the group icon shows only for the random type. The status line depends on the
     * coupon status and on whether the logged-in user's id equals targetUser's id.
     */
    private void setHeaderViews(final int sendCount) {
        tvUserName.setText(targetUser.getUsername());
        GlideLoadUtils.glideLoad(getActivity(), targetUser.getAvatar(), ivAvatar, R.drawable.tx_default_avatar_1);
        tvGreeting.setText(coupon.getGreeting());
        if (coupon.getAmount()==null){
            tvMoneyAmount.setVisibility(View.GONE);
            tvMoneyUse.setVisibility(View.GONE);
        }
        else {
            tvMoneyAmount.setVisibility(View.VISIBLE);
            tvMoneyAmount.setText(String.format("￥%s", Utils.moneyFormat(coupon.getAmount())));
            tvMoneyUse.setVisibility(View.VISIBLE);
        }
        if (coupon.getType()!=Constant.COUPON_TYPE_MULTIPLE_RANDOM){
            ivGroupIcon.setVisibility(View.GONE);
        }else {
            ivGroupIcon.setVisibility(View.VISIBLE);
            ivGroupIcon.setBackgroundResource(R.drawable.rp_random_icon);
        }

        // Stays empty for any status the switch does not match, which leaves the status line
        // blank.
        String statusText = "";
        boolean isSender = TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(), targetUser.getuId());
        switch (coupon.getStatus()){
            case Constant.COUPON_STATUS_EXPIRED:
                // The remaining count is totalCount minus receivedCount; for example, 10 and 4
                // pass 6 to numberFormat, alongside the formatted balance.
                statusText = String.format(getActivity().getString(R.string.group_money_expired),"" + coupon.getReceivedCount(),
                        Utils.numberFormat(coupon.getTotalCount() - coupon.getReceivedCount()),
                        Utils.moneyFormat(coupon.getBalance()));
                break;
            case Constant.COUPON_STATUS_RECEIVABLE:
                // The sender sees received count, remaining count and balance; anyone else sees
                // only received over total.
                if(isSender){
                    //是发送一方
                    statusText = String.format(getActivity().getString(R.string.group_money_available_sender), "" + coupon.getReceivedCount(),
                            Utils.numberFormat(coupon.getTotalCount() - coupon.getReceivedCount()),
                            Utils.moneyFormat(coupon.getBalance()));
                }else {
                    statusText = String.format(getActivity().getString(R.string.group_money_available_receiver), coupon.getReceivedCount() + "", coupon.getTotalCount() + "");

                }

                break;
            case 1:
                // The random type adds the span between created and updated to the total count;
                // other types show only the total count.
                if (coupon.getType() == Constant.COUPON_TYPE_MULTIPLE_RANDOM) {//拼手气
                    if (isSender) {
                        statusText = String.format(getActivity().getString(R.string.group_money_unavailable_rand_sender), coupon.getTotalCount() + "", DateUtils.getTimeSpanWithMillis(coupon.getCreated(), coupon.getUpdated()));
                    }else {
                        statusText = String.format(getActivity().getString(R.string.group_money_unavailable_rand_receiver), coupon.getTotalCount() + "", DateUtils.getTimeSpanWithMillis(coupon.getCreated(), coupon.getUpdated()));
                    }
                }else{//平均分
                    if (isSender) {
                        statusText = String.format(getActivity().getString(R.string.group_money_unavailable_avg_receiver), coupon.getTotalCount() + "");
                    }else {
                        statusText = String.format(getActivity().getString(R.string.group_money_unavailable_avg_receiver), coupon.getTotalCount() + "");
                    }
                }
                break;
        }
        tvMoneyStatus.setText(statusText);
    }

}

/*
 * Lists the donations sent by the user uId, 20 per page from DonationService, optionally starting
 * from a list passed in the arguments, and lets each row be revoked or opened in a detail screen.
 * onCreate builds the adapter over donationList once; onCreateView requests the first page only
 * when that list is empty and the viewer isn't the temporary logged-in user, and wires load-more
 * while pull-to-refresh stays disabled. loadData appends pages and advances page, while the revoke
 * callback and onActivityResult change rows of the same list in place and notify the adapter by
 * position. A host can show the first load's progress through InteractionListener.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.DonationDetailActivity;
import com.ralneria.coolplay.adapter.DonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationRecordFragment extends BaseFragment {

    private static final String TAG = "DonationRecordFragment";

    /**
     * Backs the adapter; swapped for the argument list in onCreate before the adapter is built, so
     * from then on both refer to one list.
     */
    private List<Donation> donationList = new ArrayList<>();
    private DonationRecordAdapter donationRecordAdapter;
    private static final String ARG_DONATION_LIST = "donationList";
    private static final String ARG_USER_ID = "uId";
    private static final int SIZE = 20;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private MaterialSmoothRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Next page to request; starts at 1, rises after each non-empty page and is set back to 1 by
     * onRefreshing.
     */
    private int page = 1;
    private String uId;
    private User loginUser;
    /**
     * Starts true so load-more may send a request before any reply has been seen; afterwards it
     * comes from each successful reply.
     */
    private boolean hasNextPage = true;

    /**
     * Request code for the detail screen; onActivityResult acts only on this code.
     */
    public static final int TO_DONATION_DETAIL = 1;

    private InteractionListener listener;

    public static DonationRecordFragment newInstance(String uId) {
        DonationRecordFragment fragment = new DonationRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, uId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty list here makes onCreateView skip the initial request and show these rows as
     * given.
     */
    public static DonationRecordFragment newInstance(ArrayList<Donation> donationList, String uId) {
        DonationRecordFragment fragment = new DonationRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, uId);
        args.putParcelableArrayList(ARG_DONATION_LIST, donationList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uId = getArguments().getString(ARG_USER_ID);
            if (getArguments().containsKey(ARG_DONATION_LIST)) {
                donationList = getArguments().getParcelableArrayList(ARG_DONATION_LIST);
            }
        }
        // Built here rather than in onCreateView, so the same adapter and its rows are reused when
        // the view is re-created.
        donationRecordAdapter = new DonationRecordAdapter(getContext(), donationList);
        loginUser = UserProfileManager.getInstance().getLoginUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contibution_record_item_list, container, false);
        Context context = view.getContext();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.rv_donation);
        progressBar = view.findViewById(R.id.progress_bar);
        // Only an empty list triggers a request: a temporary user viewing their own records gets
        // the no-data view with no call, anyone else loads page 1 with isFirst, which reports
        // progress through listener instead of the refresh layout.
        if (donationList.size() == 0) {
            if (isTempUser()) {
                donationRecordAdapter.showNoDataView();
            } else {
                loadData(true, false);
            }
        }
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // RecyclerView rejects changing stable ids while the adapter has registered observers, so
        // this runs before setAdapter and is skipped when the reused adapter already has them on.
        if (!donationRecordAdapter.hasStableIds()) {
            donationRecordAdapter.setHasStableIds(true);
        }
        setAdapterListener();
        recyclerView.setAdapter(donationRecordAdapter);

        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);
        // During load-more the RecyclerView is scrolled by the same offset the refresh layout
        // reports, so the list content moves with it.
        refreshLayout.setOnLoadMoreScrollCallback(new SmoothRefreshLayout.OnLoadMoreScrollCallback() {
            @Override
            public void onScroll(View content, float offset) {
                recyclerView.scrollBy(0, (int) offset);
            }
        });
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                Log.d(TAG, "onRefreshBegin: 正在刷新");
                // page is reset before the call so loadData requests page 1, and isRefresh clears
                // the old rows once that page arrives.
                page = 1;
                if (!isTempUser()) {
                    loadData(false, true);
                }
            }

            @Override
            public void onLoadingMore() {
                // Temporary users, or a list with no next page, get no request; the spinner is
                // stopped at once instead.
                if (hasNextPage && !isTempUser()) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });
        return view;
    }

    void setAdapterListener() {
        donationRecordAdapter.setListener(new DonationRecordAdapter.InteractionListener() {
            @Override
            public void revokeDonation(int position, Donation donation) {
                if (!Helper.getInstance().isNetworkConnected()) {
                    showToast_v1(getString(R.string.network_anomalies));
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Only id, oId and amount are copied into the request body; the row's other fields
                // are not sent.
                final Donation temp = new Donation();
                temp.setId(donation.getId());
                temp.setoId(donation.getoId());
                temp.setAmount(donation.getAmount());
                DonationService donationService = RetrofitManager.getInstance()
                        .createRequest(DonationService.class);
                donationService.revokeDonation(temp).enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Integer code = result.getCode();
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                // NO_AUTHORITY only shows a message; DONATION_STATUS_ERROR carries
                                // the donation's current state in data and the row takes its
                                // status from it; any other code shows the busy message.
                                switch (code) {
                                    case Constant.NO_AUTHORITY:
                                        showToast("你没有权限拆回该笔捐赠");
                                        break;
                                    case Constant.DONATION_STATUS_ERROR:
                                        Object data = result.getData();
                                        if (data != null) {
                                            Donation temp = ((JSONObject) data).toJavaObject(Donation.class);
                                            donation.setStatus(temp.getStatus());
                                            donationRecordAdapter.notifyItemChanged(position);
                                        }
                                        break;
                                    default: showToast(mContext.getString(R.string.system_busy));
                                }
                            } else {
                                showToast("拆回捐赠完成");
                                // On success data is the new balance; it is cut rather than
                                // rounded to two decimals, e.g. 12.349 becomes 12.34, before being
                                // stored as the user's balance.
                                BigDecimal diamond = (BigDecimal) result.getData();
                                Double bDiamond = diamond.setScale(2, RoundingMode.DOWN).doubleValue();
                                UserProfileManager.getInstance().setUserBalance(bDiamond);
                                // The row is updated locally and redrawn by position instead of
                                // reloading the page.
                                donation.setStatus(Constant.DONATION_STATUS_ACTIVE_REVOKE);
                                donationRecordAdapter.notifyItemChanged(position);
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(mContext.getString(R.string.system_busy));

                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A failed call only hides the progress bar and logs; the row keeps its
                        // old status and no message is shown.
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
            }

            @Override
            public void toDonationDetail(Donation donation) {
                // Started with this fragment and TO_DONATION_DETAIL so the result comes back to
                // onActivityResult below.
                DonationDetailActivity.startActivity(DonationRecordFragment.this,
                        donation.getId(), TO_DONATION_DETAIL);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, or ones without a donation extra, change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case TO_DONATION_DETAIL:
                Donation donation = data.getParcelableExtra("donation");
                if (donation == null) return;
                // Every row whose id matches takes the returned status and update time and is
                // notified; the loop doesn't stop at the first match.
                for (int i = 0; i < donationList.size(); i++) {
                    Donation temp = donationList.get(i);
                    if (TextUtils.equals(donation.getId(), temp.getId())) {
                        temp.setStatus(donation.getStatus());
                        temp.setUpdated(donation.getUpdated());
                        donationRecordAdapter.notifyItemChanged(i);
                    }
                }
                break;
        }
    }

    /**
     * 获取捐赠记录数据
     */
    void loadData(final boolean isFirst, final boolean isRefresh) {
        // Offline, no request is sent; only non-first loads call refreshComplete because only they
        // run under the layout's spinner.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        } else if (isFirst && listener != null) {
            listener.showProgressBar(true);
        }
        Map<String, Object> map = new HashMap<>();
        // page is sent as it stands; callers that want the rows replaced set it to 1 first, as
        // onRefreshing does.
        map.put("page", page);
        map.put("size", SIZE);
        map.put("uId", uId);
        DonationService donationService = RetrofitManager.getInstance().createRequest(DonationService.class);
        donationService.querySentDonations(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isFirst && listener != null) {
                    listener.showProgressBar(false);
                }else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        // Unlike an empty page, an error reply shows the error view even when rows
                        // are already listed.
                        showToast(mContext.getString(R.string.system_busy));
                        donationRecordAdapter.showErrorView();
                    } else {
                        JSONObject jsonObject = (JSONObject) result.getData();
                        Log.d(TAG, "onResponse: 获取捐赠数据完成"+jsonObject.toString());
                        hasNextPage = jsonObject.getBoolean("hasNextPage");
                        // A reply without a next page installs the no-more footer 1000 ms later,
                        // and only if the activity is still alive by then.
                        if (!hasNextPage){
                            refreshLayout.postDelayed(() -> {
                                FragmentActivity activity = getActivity();
                                if (GlideLoadUtils.isActivityAlive(activity)){
                                    refreshLayout.setFooterView(new NoMoreDataFooter(activity));
                                }
                            }, 1000);
                        }
                        List<Donation> temp = jsonObject.getJSONArray("list").toJavaList(Donation.class);
                        // Rows are cleared only once the replacement page has arrived, so a failed
                        // refresh keeps the old list.
                        if (isRefresh) {
                            donationList.clear();
                        }
                        if (temp.size() > 0) {
                            // Each row is tagged with uId, the user whose records this list shows.
                            for (Donation donation : temp){
                                donation.setmId(uId);
                            }
                            donationList.addAll(temp);
                            donationRecordAdapter.showNormalView();
                            page++;
                        } else if (page == 1) {
                            donationRecordAdapter.showNoDataView();
                        }
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(mContext.getString(R.string.system_busy));
                    donationRecordAdapter.showErrorView();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirst && listener != null) {
                    listener.showProgressBar(false);
                } else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
                // A failed request also switches to the error view, whatever page was being
                // loaded.
                donationRecordAdapter.showErrorView();
            }
        });

    }

    /**
     * True only when the list belongs to the logged-in user and that user's type is
     * USER_TYPE_TEMP; such a user gets no list requests from this fragment.
     */
    private boolean isTempUser() {
        return TextUtils.equals(uId, loginUser.getuId()) && loginUser.getType() == Constant.USER_TYPE_TEMP;
    }

    /**
     * Must be set before onCreateView runs for the first load's progress to go through it.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to show or hide its own progress indicator around the first load.
     */
    public interface InteractionListener {
        void showProgressBar(boolean show);
    }
}

/*
 * Shows the donations the user has received as a paged list and opens the matching transfer
 * details when a row is tapped. Each page is requested from DonationService with the current page
 * and SIZE, and its records are appended to donationList, which the adapter shares, before page
 * advances. The refresh layout's load-more gesture requests the next page while hasNextPage, set
 * from the previous response, is still true. A tap comes back from the adapter through
 * onItemViewClick, which fetches the transfer record by id and starts ForwardDetailsActivity with
 * it.
 */
package com.ralneria.coolplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.adapter.PersonDonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.service.ForwardService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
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

/**
 * Implements the adapter's InteractionListener so that row taps reach onItemViewClick; the
 * fragment passes itself to the adapter as that listener.
 */
public class ReceivedDonationRecordFragment extends BaseFragment implements PersonDonationRecordAdapter.InteractionListener {
    private static final String TAG="ReceivedDonationRecordF";

    private PersonDonationRecordAdapter adapter;
    private RecyclerView rv_forwardRecord;
    /**
     * The same list instance is handed to the adapter, so pages appended here are what the list
     * displays.
     */
    private List<Donation> donationList = new ArrayList<>();
    private MaterialSmoothRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * One-based page number sent with the next request. It advances only after a non-empty page
     * arrives, so an empty or failed response asks for the same page again; after pages 1 and 2
     * have loaded it is 3.
     */
    private int page = 1;
    private final int SIZE=10;
    /**
     * Starts true so the first load-more gesture is allowed; every successful response overwrites
     * it.
     */
    private boolean hasNextPage = true;

    public ReceivedDonationRecordFragment() {

    }

    public static ReceivedDonationRecordFragment newInstance() {
        return new ReceivedDonationRecordFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_received_donation_record,container,false);
        rv_forwardRecord = view.findViewById(R.id.rv_forward_record);
        progressBar = view.findViewById(R.id.progress_bar);
        initRefreshLayout(view);
        // The adapter has to exist before loadData runs, because the response callbacks switch its
        // views.
        adapter = new PersonDonationRecordAdapter(getActivity(),donationList,this);
        rv_forwardRecord.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));
        rv_forwardRecord.setAdapter(adapter);

        // The first load reports progress through progressBar rather than the refresh layout,
        // which is why isFirst is true here.
        loadData(true);
        return view;
    }


    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScroll(false);
        // Pull-to-refresh is switched off while load-more stays on, even when the rows do not fill
        // the screen.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Resets paging to the first page before reloading.
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadingMore() {
                // With no next page the gesture is ended at once with refreshComplete, so the
                // load-more indicator does not stay on screen.
                if(hasNextPage){
                    loadData(false);
                }else{
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onRefreshBegin: 没有更多数据了");
                }
            }
        });


    }

    private void loadData(boolean isFirst) {
        if (!Helper.getInstance().isNetworkConnected()) {
            // Only a load-more started the refresh layout's indicator, so only that case finishes
            // it here.
            if (!isFirst)
                refreshLayout.refreshComplete();
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The server pages by these two values; with SIZE 10, page 3 asks for records 21 to 30.
        map.put("page", page);
        map.put("size", SIZE);
        RetrofitManager.getInstance()
                .createRequest(DonationService.class)
                .queryReceivedDonations(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Whichever indicator this load started is ended before the body is
                        // checked, so it clears on the success path and the error path alike.
                        if(isFirst)
                            progressBar.setVisibility(View.GONE);
                        else
                            refreshLayout.refreshComplete();
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                adapter.showErrorView();
                                return;
                            }
                            // The payload is read as an object holding "total", "hasNextPage" and
                            // "list".
                            JSONObject data = (JSONObject)result.getData();
                            Log.d(TAG, "onResponse: " + data.toString());
                            data.getInteger("total");
                            hasNextPage =  data.getBoolean("hasNextPage");
                            if(!hasNextPage) {
                                // The footer is swapped two seconds later, and only if the
                                // activity is still alive by then, since the fragment may have
                                // been left in the meantime.
                                refreshLayout.postDelayed(() -> {
                                    FragmentActivity activity = getActivity();
                                    if (GlideLoadUtils.isActivityAlive(activity)) {
                                        refreshLayout.setFooterView(new NoMoreDataFooter(activity));
                                    }
                                }, 2000);
                            }
                            JSONArray jsonArray = data.getJSONArray("list");
                            // Each element of "list" is mapped to a Donation by fastjson's field
                            // binding.
                            List<Donation> newData = jsonArray.toJavaList(Donation.class);
                            // An empty page leaves the list and page unchanged, and the no-data
                            // view is shown only on the first load, so rows already on screen stay
                            // visible.
                            if(newData.size() != 0){
                                donationList.addAll(newData);
                                adapter.showNormalView();
                                page ++;
                            }else{
                                if(isFirst)
                                    adapter.showNoDataView();
                            }

                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            adapter.showErrorView();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Mirrors onResponse: the same indicator is ended before the adapter
                        // switches to its error view.
                        if(isFirst)
                            progressBar.setVisibility(View.GONE);
                        else
                            refreshLayout.refreshComplete();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        adapter.showErrorView();
                    }
                });
    }

    @Override
    public void onItemViewClick(String forwardId) {
        //点击跳转到转赠详情页
        toForwardDetail(forwardId);
    }

    /**
     * Shows the progress bar, fetches the transfer record by id, converts the payload to a Forward
     * and passes it to ForwardDetailsActivity under the "forward" extra.
     */
    void toForwardDetail(String forwardId) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(ForwardService.class)
                .getForwardInfo_v1(forwardId)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Hidden first so it clears whether the body is usable or not.
                        progressBar.setVisibility(View.GONE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                // Server-side errors produce only a toast here; the list view is
                                // left as it was.
                                showToast(getString(R.string.system_busy));
                                return;
                            }
                            JSONObject data = (JSONObject)result.getData();
                            Log.d(TAG, "onResponse:获取转赠详情完成 " + data.toString());
                            Forward forward = data.toJavaObject(Forward.class);
                            startActivity(new Intent(getActivity(), ForwardDetailsActivity.class)
                            .putExtra("forward",forward));

                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }


                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // Unlike an error response, a failed call also switches the list adapter
                        // to its error view besides showing the toast.
                        adapter.showErrorView();
                        showToast(getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }
}

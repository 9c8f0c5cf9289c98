/*
 * Shows a full-screen dialog listing the donations received by one topic, with the total amount
 * and count at the top and further pages loaded on pull-up. newInstance stores an initial list,
 * the topic id and the totals in the arguments; onCreate reads them back, and onCreateView binds
 * the views, attaches an adapter to the shared donationList, shows the totals and requests the
 * first page. Each loadData call asks DonationService for one page of ten records; a successful
 * response adds them to donationList, updates hasNextPage and advances page. The load-more
 * listener keeps requesting pages only while hasNextPage is true.
 */
package com.ralneria.coolplay.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.TopicDonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class TopicReceivedDonationRecord extends DialogFragment implements TopicDonationRecordAdapter.InteractionListener {
    private static final String TAG = TopicReceivedDonationRecord.class.getSimpleName();
    private InteractionListener listener;

    private TopicDonationRecordAdapter donationRecordAdapter;
    /**
     * Stays false until a response reports another page, so a pull-up before the first page
     * arrives ends at once without a request.
     */
    private boolean hasNextPage;
    /**
     * One-based number of the next page to request; it is raised only after a page has been
     * parsed.
     */
    private int page = 1;
    private List<Donation> donationList = new ArrayList<>();

    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.rv_donations)
    RecyclerView rv_donations;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_donation_amount)
    TextView tv_donationAmount;
    @BindView(R.id.tv_donation_count)
    TextView tv_donationCount;

    private String attachId;
    private double totalDonationAmount;
    private int totalDonationSize;

    /**
     * Argument keys here must match those read in onCreate; donationAmount is shown until the
     * first page's totalAmount replaces it, and donationSize is shown as the count.
     */
    public static TopicReceivedDonationRecord newInstance(ArrayList<Donation> donationRecords, String attachId, double donationAmount, int donationSize) {
        TopicReceivedDonationRecord topicReceivedDonationRecord = new TopicReceivedDonationRecord();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("donationList", donationRecords);
        bundle.putString("attachId", attachId);
        bundle.putDouble("amount", donationAmount);
        bundle.putInt("size", donationSize);
        topicReceivedDonationRecord.setArguments(bundle);
        return topicReceivedDonationRecord;
    }

    /**
     * Without arguments the list starts empty, attachId stays null and both totals are zero.
     */
    public static TopicReceivedDonationRecord newInstance() {
        return new TopicReceivedDonationRecord();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        // Reading the arguments here, before onCreateView, means the adapter and the total labels
        // see these values when they are first built.
        if (getArguments() != null) {
            donationList = getArguments().getParcelableArrayList("donationList");
            attachId = getArguments().getString("attachId");
            totalDonationAmount = getArguments().getDouble("amount", 0);
            totalDonationSize = getArguments().getInt("size", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: 执行了，，，");
        View rootView = inflater.inflate(R.layout.layout_topic_received_donation, container, false);
        ButterKnife.bind(this, rootView);
        initRefreshLayout();
        // The adapter holds this same list object, so later pages must change donationList in
        // place (clear, addAll) rather than assign a new list, or the adapter would keep showing
        // the old one.
        donationRecordAdapter = new TopicDonationRecordAdapter(getActivity(), donationList, this);
        rv_donations.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv_donations.setAdapter(donationRecordAdapter);

        tv_donationAmount.setText(Utils.moneyFormat(totalDonationAmount));
        tv_donationCount.setText(Utils.numberFormat(totalDonationSize));
        // isFirstPage makes the response end the progress bar rather than the load-more footer.
        loadData(true);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the window size in onStart, once the dialog window exists, stretches it to fill
        // the screen in both directions over a white background.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private void initRefreshLayout() {
        // Pull-down refresh is turned off and load-more is left on, so only onLoadingMore ever
        // starts a request and onRefreshing stays empty.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                if (hasNextPage) {
                    loadData(false);
                } else {
                    // With no next page, the loading state is ended immediately and no request is
                    // sent.
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadData(boolean isFirstPage) {
        // When offline, only a load-more call clears its footer state here before the toast; the
        // method returns without touching page.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirstPage) {
                refreshLayout.refreshComplete();
            }
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: on the first call this sends page=1, size=10, topicId=attachId; after that page
        // succeeds, the next pull-up sends page=2.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", 10);
        params.put("topicId", attachId);

        RetrofitManager.getInstance().createRequest(DonationService.class).queryTopicDonations(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Both outcomes first end whichever loading indicator this call started: the
                // progress bar for the first page, the load-more footer otherwise.
                if (isFirstPage) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                // A non-2xx status, an empty body or a result flagged as an error is only logged;
                // page is not advanced, so the next pull-up asks for the same page again.
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                    } else {
                        JSONObject donations = ((JSONObject) result.getData());
                        Log.d(TAG, "onResponse: 获取捐赠数据完成：" + donations.toJSONString());
                        // Only the response to page 1 refreshes the total amount, since page is
                        // still 1 until the end of this block.
                        if (page == 1 && donations.containsKey("totalAmount")) {
                            totalDonationAmount = donations.getBigDecimal("totalAmount").doubleValue();
                            tv_donationAmount.setText(Utils.moneyFormat(totalDonationAmount));
                        }
                        JSONObject pageInfo = donations.getJSONObject("pageInfo");
                        hasNextPage = pageInfo.getBoolean("hasNextPage");
                        List<Donation> donationRecords = pageInfo.getJSONArray("list").toJavaList(Donation.class);
                        // The first page replaces any records passed in through the arguments
                        // instead of adding to them.
                        if (page == 1) {
                            donationList.clear();
                        }
                        donationList.addAll(donationRecords);
                        donationRecordAdapter.notifyDataSetChanged();
                        if (!hasNextPage) {
                            // The no-more-data footer is set after one second, and only if the
                            // fragment still has an activity by then, since the footer is built
                            // from it.
                            refreshLayout.postDelayed(() -> {
                                if (getActivity() != null) {
                                    refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                }
                            }, 1000);
                        }
                        // Incremented only after the page's records were added, so with
                        // hasNextPage true after page 1, page becomes 2 for the next load-more.
                        page++;
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirstPage) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());

            }
        });
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemViewClick(String userId) {
    }

    public interface InteractionListener {
        void onConfirm(List<MyFile> selectedFiles, List<MyFile> selectedPlayList);
    }
}

/*
 * Shows the current user's own advertisements in a paged, pull-to-refresh list. onCreateView binds
 * the views, hands advertisementList to the adapter, installs the refresh and load-more listeners
 * and then starts the first load. loadData checks the network and requests 20 rows for a page. Its
 * callback restores the loading UI, records hasNextPage, swaps in the no-more-data footer on the
 * last page, and appends rows while advancing page. The list, page and hasNextPage are shared by
 * these paths. onActivityResult puts an edited advertisement back into the list in place.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AdvertisementRecordAdapter;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.AdvertisementService;
import com.ralneria.coolplay.widget.NoMoreDataFooter;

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

/**
 * 个人投放的广告列表 fragment
 */
public class AdvertisementRecordFragment extends BaseFragment {

    private static final String TAG = AdvertisementRecordFragment.class.getSimpleName();
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.rl_offer)
    RecyclerView rl_offer;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * The same list object is given to the adapter and is only changed in place, never reassigned,
     * so the adapter always sees its contents.
     */
    private List<Advertisement> advertisementList = new ArrayList<>();
    /**
     * Next page that load-more will request. It starts at 1 and goes up by one after each
     * non-empty page, so after a first load of 20 rows it is 2.
     */
    private int page = 1;
    /**
     * Taken from the last successful reply. It is false until then, so load-more before any reply
     * just ends the indicator without a request.
     */
    private boolean hasNextPage;
    private AdvertisementRecordAdapter advertisementRecordAdapter;
    public static AdvertisementRecordFragment newInstance() {
        return new AdvertisementRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_offer_record, container, false);
        ButterKnife.bind(this, view);

        advertisementRecordAdapter = new AdvertisementRecordAdapter(getActivity(), advertisementList);
        rl_offer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rl_offer.setAdapter(advertisementRecordAdapter);
        // The first load shows the progress bar instead of the pull indicator and appends without
        // clearing. It runs after initRefreshLayout, which would otherwise undo its refresh block.
        initRefreshLayout();
        loadData(true, false);
        return view;
    }
    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh requests page 1; page itself is reset only when the new rows replace
                // the list, so a failed refresh leaves load-more on the next page. If an earlier
                // last page swapped in NoMoreDataFooter, it is put back to a MaterialFooter so
                // load-more shows progress again.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // With no next page, the load-more indicator is closed at once and no request is
                // sent.
                if (hasNextPage) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }
    private void loadData(boolean isFirst, boolean isRefresh) {
        // Offline, only non-first calls have a pull or load-more indicator running, so only they
        // need refreshComplete; the first load never started one.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Refresh always asks for page 1; load-more and the first load ask for the stored page.
        params.put("page", isRefresh ? 1 : page);
        params.put("size", 20);

        // During the first load the progress bar stands in for the indicator, and pull-to-refresh
        // is disabled so a second request can't start alongside it.
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setDisableRefresh(true);
        }
        RetrofitManager.getInstance().createRequest(AdvertisementService.class)
                .queryAdvertisement_v2(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // The loading UI is undone before the body is checked, so the spinner or
                        // indicator stops whatever the reply holds.
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            refreshLayout.setDisableRefresh(false);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        // On an HTTP error or a missing body, a toast is shown and the list, page
                        // and hasNextPage stay as they were.
                        if (!response.isSuccessful() || result == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                            return;
                        }
                        if (result.isError()) {
                            Log.e(TAG, "onResponse: " + result.getErrMsg());
                            showToast(getString(R.string.system_busy));
                        } else {
                            JSONObject data = (JSONObject) result.getData();
                            Log.d(TAG, "onResponse: " + "获取个人投放广告完成" + data.toJSONString());
                            hasNextPage = data.getBoolean("hasNextPage");

                            // The footer swap is delayed 1000 ms, and getActivity is checked
                            // because the fragment may be detached by then.
                            if (!hasNextPage) {
                                refreshLayout.postDelayed(() -> {
                                    if (getActivity() != null) {
                                        refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                    }
                                }, 1000);
                            }

                            List<Advertisement> list = data.getJSONArray("list").toJavaList(Advertisement.class);
                            // An empty page leaves advertisementList and page unchanged, even on refresh,
                            // and only switches to the no-data view.
                            if (list.size() == 0) {
                                advertisementRecordAdapter.showNoDataView();
                            } else {
                                // Old rows are dropped only once a refresh brings new ones. For
                                // example, a refresh returning 20 rows clears the list, sets page
                                // to 1, adds the 20 and leaves page at 2.
                                if (isRefresh) {
                                    advertisementList.clear();
                                    page = 1;
                                }
                                advertisementList.addAll(list);
                                advertisementRecordAdapter.showNormalView();
                                page++;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            refreshLayout.setDisableRefresh(false);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        // A network failure shows the error view but keeps the current rows and
                        // page.
                        advertisementRecordAdapter.showDataErroView();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data is handled. Request code 1000 carries the edited Advertisement
        // under "advertisement". Its getoId is compared with each row's getId, the first match is
        // replaced and only that row is redrawn. With no match the list is left unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    Advertisement advertisement = data.getParcelableExtra("advertisement");
                    String oId = advertisement.getoId();
                    for (int i = 0; i < advertisementList.size(); i++) {
                        String id = advertisementList.get(i).getId();
                        if(id.equals(oId)) {
                            advertisementList.set(i, advertisement);
                            advertisementRecordAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

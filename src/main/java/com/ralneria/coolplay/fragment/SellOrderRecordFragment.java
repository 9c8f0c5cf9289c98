/*
 * Shows the signed-in user's sell orders as a paged list with pull-to-refresh and load-more. A
 * single list, ordersList, is shared with the adapter: the first load and load-more append to it,
 * and a refresh clears it. page tracks the next page to request and moves forward only after a
 * successful answer. The server's hasNextPage flag decides whether load-more sends a request and
 * whether the no-more-data footer is switched in. When a screen started from the list returns a
 * result, onActivityResult finds the order by id and updates that row in place.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.OrderRecordAdapter;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.OrderService;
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

public class SellOrderRecordFragment extends BaseFragment{
    private static final String TAG = SellOrderRecordFragment.class.getSimpleName();

    @BindView(R.id.rl_offer)
    RecyclerView rl_offer;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    /**
     * Last hasNextPage value from the server; false until the first answer, so a load-more before
     * then just ends its indicator.
     */
    private boolean hasNextPage;

    private OrderRecordAdapter offerRecordAdapter;
    /**
     * Backing list owned here and handed to the adapter, which must be notified after each change.
     */
    private List<Orders> ordersList = new ArrayList<>();
    /**
     * Next page number to request; 1 before the first answer.
     */
    private int page = 1;

    public static SellOrderRecordFragment newInstance() {
        return new SellOrderRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_offer_record, container, false);
        ButterKnife.bind(this, view);

        offerRecordAdapter = new OrderRecordAdapter(getActivity(), ordersList);
        rl_offer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rl_offer.setAdapter(offerRecordAdapter);
        // The first load runs with isFirst true, so its progress shows in the progress bar rather
        // than in the refresh layout.
        loadData(true, false);
        initRefreshLayout();
        return view;
    }

    private void initRefreshLayout() {
        refreshLayout.setDisableRefresh(false);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh asks for page 1 and puts back a normal footer if the no-more-data
                // footer was installed, so load-more works again.
                if (refreshLayout.getFooterView() instanceof NoMoreDataFooter) {
                    refreshLayout.setFooterView(new MaterialFooter<>(getActivity()));
                }
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // Without a next page no request is made; refreshComplete just ends the load-more
                // indicator.
                if (hasNextPage) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * The page of orders this list shows: the user's sell orders.
     */
    protected Call<CommonResult> requestOrders(Map<String, Object> map) {
        return RetrofitManager.getInstance().createRequest(OrderService.class).queryMySellOrder(map);
    }

    /**
     * 获取个人出价记录
     */
    private void loadData(boolean isFirst, boolean isRefresh) {
        // Offline: nothing is sent. Only a refresh or a load-more has an indicator running that
        // must be ended; the first load shows just the message.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // page is reset only after a successful refresh, so a failed one leaves load-more on the
        // next page.
        map.put("page", isRefresh ? 1 : page);
        // Each page holds 20 orders.
        map.put("size", 20);
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        requestOrders(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Ends whichever indicator loadData started. The answer may come after the user
                // left and the fragment was detached, so texts are read through mContext.
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        showToast(mContext.getString(R.string.system_busy));
                        return;
                    }

                    JSONObject jsonObject = (JSONObject) result.getData();
                    Log.d(TAG, "onResponse: 获取个人出价记录完成" + jsonObject.toJSONString());
                    // When the server reports no further page, the no-more-data footer is put in
                    // after one second, and skipped if the fragment has lost its activity in the
                    // meantime.
                    hasNextPage = jsonObject.getBoolean("hasNextPage");
                    if (!hasNextPage) {
                        refreshLayout.postDelayed(() -> {
                            if (getActivity() != null) {
                                refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                            }
                        }, 1000);
                    }

                    List<Orders> list = jsonObject.getJSONArray("list").toJavaList(Orders.class);
                    // Worked example: the first load asks for page 1, appends, and moves page to
                    // 2. A load-more then asks for page 2 and moves it to 3. A refresh asks for
                    // page 1, clears the list, resets page to 1 and then moves it to 2.
                    if (isRefresh) {
                        ordersList.clear();
                        page = 1;
                    }
                    ordersList.addAll(list);
                    page++;
                    // The whole list is redrawn, since a refresh may have replaced every row.
                    offerRecordAdapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(mContext.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A failed request ends the indicator and is only logged; page is unchanged, so
                // the next load-more asks for the same page again.
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    refreshLayout.refreshComplete();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted results that carry data update the list; each branch changes at most the
        // first order whose id matches and redraws only that row.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == OrderRecordAdapter.REQUEST_CODE_OFFER) {
                // Offer result: only the amount is copied onto the matching order.
                Orders o = data.getParcelableExtra("offer");
                for (int i = 0; i < ordersList.size(); i++) {
                    Orders orders = ordersList.get(i);
                    if (orders.getId().equals(o.getId())) {
                        orders.setAmount(o.getAmount());
                        offerRecordAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (requestCode == OrderRecordAdapter.REQUEST_CODE_SET_ADVERTISEMENT) {
                // Advertisement result: matched through the advertisement's oId and attached to
                // that order.
                Advertisement advertisement = data.getParcelableExtra("advertisement");
                String oId = advertisement.getoId();
                for (int i = 0; i < ordersList.size(); i++) {
                    Orders o = ordersList.get(i);
                    if (o.getId().equals(oId)) {
                        o.setAdvertisement(advertisement);
                        offerRecordAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else if  (requestCode == OrderRecordAdapter.REQUEST_CODE_TO_ORDER_DETAIL) {
                // 获取 交易明细里的出价单信息
                Orders o = data.getParcelableExtra("EXTRA_INFO_ORDER");
                // Order-detail result: the returned order object replaces the listed one at the
                // same position.
                for (int i = 0; i < ordersList.size(); i++) {
                    Orders orders = ordersList.get(i);
                    if (orders.getId().equals(o.getId())) {
                        ordersList.remove(i);
                        ordersList.add(i, o);
                        offerRecordAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else if (requestCode == OrderRecordAdapter.REQUEST_CODE_TO_ORDER_DETAIL) {
                // 获取 交易明细里的出价单信息
                Orders o = data.getParcelableExtra("EXTRA_INFO_ORDER");
                for (int i = 0; i < ordersList.size(); i++) {
                    Orders orders = ordersList.get(i);
                    if (orders.getId().equals(o.getId())) {
                        ordersList.remove(i);
                        ordersList.add(i, o);
                        offerRecordAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }

        }
    }


}

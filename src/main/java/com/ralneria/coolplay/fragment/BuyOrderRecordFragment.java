/*
 * Reuses the sell-order record list and swaps only the request, so buy orders are loaded through
 * OrderService.queryMyBuyOrder with the same query map.
 */
package com.ralneria.coolplay.fragment;

import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.OrderService;

import java.util.Map;

import retrofit2.Call;

/**
 * 买入记录: the user's buy orders, listed like the sell orders.
 */
public class BuyOrderRecordFragment extends SellOrderRecordFragment {

    public static BuyOrderRecordFragment newInstance() {
        return new BuyOrderRecordFragment();
    }

    /**
     * Returns the Call without executing it; the caller runs it.
     */
    @Override
    protected Call<CommonResult> requestOrders(Map<String, Object> map) {
        return RetrofitManager.getInstance().createRequest(OrderService.class).queryMyBuyOrder(map);
    }
}

/*
 * Retrofit declarations for order calls: each method POSTs a String body to a /live path and
 * returns an unexecuted Call wrapping CommonResult.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description:订单相关服务的接口类
 */
public interface AdvertisementOrderService {
    /**
     * 查询广告委托订单
     */
    @POST("/live/queryAdvertisementOrders")
    Call<CommonResult> queryAdvertisementOrders(@Body String json);

    /**
     * The String body is handed to the configured converter as is.
     */
    @POST("/live/deleteOrder")
    Call<CommonResult> deleteOrder(@Body String json);

    @POST("/live/getOrder")
    Call<CommonResult> getOrder(@Body String json);
}

package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description:订单相关服务的接口类
 */
public interface OrderService {

    /**
     * 支付订单
     */
    @POST("/es/payOrder")
    Call<CommonResult> payOrder(@Body Object object);


    /**
     * 查询我购买的订单
     */
    @POST("/es/queryMyBuyOrder")
    Call<CommonResult> queryMyBuyOrder(@Body Object object);

    /**
     * 查询我售卖的订单
     */
    @POST("/es/queryMySellOrder")
    Call<CommonResult> queryMySellOrder(@Body Object object);

    /**
     * 执行出款
     */
    @POST("/es/orderSend")
    Call<CommonResult> orderSend(@Body Object object);

    /**
     * 撤销支付
     */
    @POST("/es/cancelOrder")
    Call<CommonResult> cancelOrder(@Body Object object);

    /**
     * 已支付撤销执行
     */
    @POST("/es/cancelPaidOrder")
    Call<CommonResult> cancelPaidOrder(@Body Object object);

    /**
     * 同步订单数据
     */
    @POST("/es/syncOrderData")
    Call<CommonResult> syncOrderData(@Body Object object);

    /**
     * 确认收款
     */
    @POST("/es/receive")
    Call<CommonResult> receive(@Body Object object);

    /**
     * 发起退款
     */
    @POST("/es/refund")
    Call<CommonResult> refund(@Body Object object);

    /**
     * 同意退款
     */
    @POST("/es/agreeRefund")
    Call<CommonResult> agreeRefund(@Body Object object);

    /**
     * 拒绝退款
     */
    @POST("/es/refuseRefund")
    Call<CommonResult> refuseRefund(@Body Object object);

    /**
     * 删除卖家订单
     */
    @POST("/es/deleteOrdersForSeller")
    Call<CommonResult> deleteOrdersForSeller(@Body Object object);

    /**
     * 删除买家订单
     */
    @POST("/es/deleteOrdersForBuyer")
    Call<CommonResult> deleteOrdersForBuyer(@Body Object object);

    /**
     * 修改出款订单
     */
    @POST("/es/modifyOrderSendInfo")
    Call<CommonResult> modifyOrderSendInfo(@Body Object object);

    /**
     * 取消退款
     */
    @POST("/es/cancelRefund")
    Call<CommonResult> cancelRefund(@Body Object object);


}

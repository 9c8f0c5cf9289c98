package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

//优惠券接口
public interface CouponService {

    //发送单张优惠券
    @POST("/user/sendSingleCoupon")
    Call<CommonResult> sendSingleCoupon(@Body Object object);

    //领取单张优惠券
    @POST("/user/receiveSingleCoupon")
    Call<CommonResult> receiveSingleCoupon(@Body Object object);

    //领取多张优惠券
    @POST("/user/receiveMultipleCoupon")
    Call<CommonResult> receiveMultipleCoupon(@Body Object object);

    //发送多张优惠券
    @POST("/user/sendMultipleCoupon")
    Call<CommonResult> sendMultipleCoupon(@Body Object object);

    //获取优惠券详情
    @POST("/user/getCoupon")
    Call<CommonResult> getCouponAndReceiverInfo(@Body Object object);

    //获取优惠券详情
    @POST("/user/getCoupon_v1")
    Call<CommonResult> getCouponAndSenderInfo(@Body Object object);

    //获取多张优惠券的领取记录
    @POST("/user/getMultipleCouponReceivedRecord")
    Call<CommonResult> getMultipleCouponReceivedRecord(@Body Object object);

    //获取优惠券领取状态
    @POST("/es/getCouponStatus")
    Call<CommonResult> getCouponStatus(@Body Object object);

    //获取优惠券发送记录
    @POST("/user/getSendCouponRecord")
    Call<CommonResult> getSendCouponRecord(@Body Object object);

    //获取优惠券接收记录
    @POST("/user/getReceiveCouponRecord")
    Call<CommonResult> getReceiveCouponRecord(@Body Object object);

}

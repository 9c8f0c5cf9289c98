package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.AuthData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 支付宝相关接口
 */
public interface AliService {

    //校验支付宝支付状态
    @POST("/user/alipayValidateSign")
    Call<CommonResult> alipayValidateSign(@Body Object object);

    //支付宝提现
    @POST("/user/transfer")
    Call<CommonResult> transfer(@Body Object object);

    //支付宝绑定
    @POST("/user/bindAliPay")
    Call<CommonResult> bindAliPay(@Body Object object);

    //获取优惠券领取链接
    @POST("/user/getCouponUrl")
    Call<CommonResult> getCouponUrl(@Body Object object);

    //领取优惠券
    @POST("/user/receiveFundCoupon")
    Call<CommonResult> receiveFundCoupon(@Body Object object);

    //验证优惠券领取状态
    @POST("/user/aliCouponValidateSign")
    Call<CommonResult> aliCouponValidateSign(@Body Object object);

    //获取充值金额
    @POST("/user/getRecharge")
    Call<CommonResult> getRecharge(@Body String json);

    //支付宝授权登录
    @POST("/user/aliAuthLogin")
    Call<CommonResult> aliAuthLogin(@Body Object object);

    //获取充值记录
    @POST("/user/getRechargeRecord")
    Call<CommonResult> getRechargeRecord(@Body Object object);

    //提现成功通知
    @POST("/user/transferSuccess")
    Call<CommonResult> transferSuccess(@Body Object object);

    //提现失败通知
    @POST("/user/transferError")
    Call<CommonResult> transferError(@Body Object object);

    //获取提现记录
    @POST("/user/get_transfer_record")
    Call<CommonResult> getTransferRecord(@Body Object object);

    //获取单个转账记录详情
    @POST("/user/get_transfer_info")
    Call<CommonResult> getTransferInfo(@Body Object object);

    //获取支付宝url
    @POST("/user/alipayUrl")
    Call<CommonResult> getAlipayUrl(@Body Object object);

    //获取微信开放平台信息
    @GET("/v1/passport/config?type=wechat_develop")
    Call<CommonResult1> getWeChatKey();

    //授权登录，拉取回来授权url
    @GET("/v1/passport/oauth/alipay")
    Call<CommonResult1<AuthData>> getAuthUrlv1();

    //授权登录
    @GET("/v1/passport/oauth/alipay")
    Call<CommonResult> getAuthUrl();

    //根据提现记录状态，拉取列表
    @POST("/user/get_transfer_record_v1")
    Call<CommonResult> getTransferRecordByStatus(@Body Object object);
}

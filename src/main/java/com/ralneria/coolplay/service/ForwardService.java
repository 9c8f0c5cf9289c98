package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description:转发的接口类
 */
public interface ForwardService {

    /**
     * 转发赞赏
     */
    @POST("/user/forwardDonation")
    Call<CommonResult> forwardDonation(@Body Object comment);

    /**
     * 获取转发信息
     */
    @Deprecated
    @POST("/user/getForwardInfo")
    Call<CommonResult> getForwardInfo(@Body Object comment);

    /**
     * 获取转发信息
     */
    @POST("/user/getForwardInfo_v1")
    Call<CommonResult> getForwardInfo_v1(@Body Object comment);

    /**
     *转发点赞
     */
    @POST("/user/addForwardPraise")
    Call<CommonResult> addForwardPraise(@Body Object object);


    /**
     *转发取消点赞
     */
    @POST("/user/removeForwardPraise")
    Call<CommonResult> removeForwardPraise(@Body Object object);

    /**
     *查询转发记录
     */
    @POST("/user/queryForwardDonations")
    Call<CommonResult> queryForwardDonations(@Body Object object);

    /**
     *转发举报
     */
    @POST("/user/accusationForward")
    Call<CommonResult> accusationForward(@Body Object object);

    /**
     *加载转发记录
     */
    @POST("/user/loadForwardRecords")
    Call<CommonResult> loadForwardRecords(@Body Object object);



}

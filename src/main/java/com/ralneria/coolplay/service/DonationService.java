package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 赞赏接口
 */
public interface DonationService {

    //赞赏
    @POST("/user/donation")
    Call<CommonResult> donation(@Body Object object);

    //赞助
    @POST("/user/donationSupportUs")
    Call<CommonResult> donationSupportUs(@Body Object object);

    //赞赏话题
    @POST("/user/donationToTopic")
    Call<CommonResult> donationToTopic(@Body Object object);

    //赞赏用户
    @POST("/user/donationToPerson")
    Call<CommonResult> donationToPerson(@Body Object object);

    //查询赞赏记录
    @POST("/user/queryDonation")
    Call<CommonResult> queryDonation(@Body Object object);

    //查询收到的赞赏记录
    @POST("/user/queryReceivedDonations")
    Call<CommonResult> queryReceivedDonations(@Body Object object);

    //查询发出的赞赏记录
    @POST("/user/querySentDonations")
    Call<CommonResult> querySentDonations(@Body Object object);

    //查询对我发布的内容的赞赏记录
    @POST("/user/queryTopicDonations")
    Call<CommonResult> queryTopicDonations(@Body Object object);

    //撤销赞赏
    @POST("/user/revokeDonation")
    Call<CommonResult> revokeDonation(@Body Object object);

    //赞赏点赞
    @POST("/user/donationPraise")
    Call<CommonResult> donationPraise(@Body Object object);

    //撤销赞赏点赞
    @POST("/user/removeDonationPraise")
    Call<CommonResult> removeDonationPraise(@Body Object object);

    //查询服务记录
    @POST("/user/queryServiceDonations")
    Call<CommonResult> queryServiceDonations(@Body Object object);

    //赞赏推广语句
    @POST("/user/donationToExposure")
    Call<CommonResult> donationToExposure(@Body Object object);






}

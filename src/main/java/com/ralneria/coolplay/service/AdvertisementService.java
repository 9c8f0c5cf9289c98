/*
 * Declares Retrofit calls for advertisement endpoints. Every method POSTs its single body argument
 * to a path under /live and returns a Call yielding CommonResult, which does nothing until the
 * caller executes or enqueues it.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdvertisementService {
    /**
     * The _v1 and _v2 queries share body and result types, so picking one only changes the
     * endpoint path.
     */
    @POST("/live/queryAdvertisement_v1")
    Call<CommonResult> queryAdvertisement_v1(@Body Object object);

    @POST("/live/queryAdvertisement_v2")
    Call<CommonResult> queryAdvertisement_v2(@Body Object object);

    /**
     * Unlike its neighbours, this takes a String body rather than an arbitrary Object.
     */
    @POST("/live/queryAdvertisementById")
    Call<CommonResult> queryAdvertisementInfoById(@Body String appId);

    /**
     * Deprecated, so call sites get compiler warnings.
     */
    @POST("/live/offer_v1")
    @Deprecated
    Call<CommonResult> offerToAdvertisement(@Body Object object);

    @POST("/live/queryOffer")
    Call<CommonResult> queryOffer(@Body Object object);

    @POST("/live/changeOffer")
    Call<CommonResult> changeOffer(@Body Object object);

    @POST("/live/putAdvertisement")
    Call<CommonResult> putAdvertisement(@Body Object object);

    @POST("/live/setAdvertisement")
    Call<CommonResult> setAdvertisement(@Body Object object);

    @POST("/live/changeTimes")
    Call<CommonResult> changeTimes(@Body Object object);

    //增加推广押金
    @POST("/live/incrementDeposit")
    Call<CommonResult> incrementDeposit(@Body Object object);

 //撤销推广押金
    @POST("/live/revokeDeposit")
    Call<CommonResult> revokeDeposit(@Body String json);
}

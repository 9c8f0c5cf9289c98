/*
 * Declares two Retrofit POST endpoints under user, one submitting a coin transfer and one querying
 * transfers, each returning an unstarted Call<CommonResult>.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TransferService {
    @POST("/user/coinTransfer")
    public Call<CommonResult> coinTransfer(@Body Object object);

    @POST("/user/queryTransfer")
    public Call<CommonResult> queryTransfer(@Body Object object);
}

/*
 * Adapts Retrofit callbacks for bodies wrapped in CommonResult1 into two hooks: onSuccess receives
 * the unwrapped data, and onError receives a code and a message. HTTP errors, empty bodies and
 * network failures all become code 1000 with a fixed busy message. Errors the server reports
 * inside the body keep their own code and message.
 */
package com.ralneria.coolplay.http;

import android.util.Log;

import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallBack<T> implements Callback<CommonResult1<T>> {
    private static final String TAG = "HttpCallBack";

    @Override
    public void onResponse(Call<CommonResult1<T>> call, Response<CommonResult1<T>> response) {
        // This check comes before any use of the body, so non-2xx replies and replies without a
        // body reach onError instead of throwing.
        if (!response.isSuccessful() || response.body() == null) {
            onError(1000, "系统繁忙");
            Log.e(TAG, "onResponse:" + response.message());
            return;
        }

        CommonResult1<T> result = response.body();
        // A successful HTTP reply can still carry a business error, and only isError decides which
        // hook runs.
        if (!result.isError()) {
            onSuccess(result.getData());
        } else {
            onError(result.getCode(), result.getErrMsg());
            Log.e(TAG, "onResponse:code: " + result.getCode() + "errMsg: " + result.getErrMsg());
        }
    }

    @Override
    public void onFailure(Call<CommonResult1<T>> call, Throwable t) {
        Log.e(TAG, "onFailure: " + t.getMessage());
        onError(1000, "系统繁忙");
    }

    public abstract void onSuccess(T data);
    public abstract void onError(int code, String errMsg);
}

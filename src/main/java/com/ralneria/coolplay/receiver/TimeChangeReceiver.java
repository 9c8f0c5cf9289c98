/*
 * On any broadcast it receives, this receiver asks the server for its current time through
 * Retrofit and stores the difference from the phone clock in MyApplication.timeOffset. The call is
 * queued with enqueue, so onReceive returns before the answer arrives. Every failure path only
 * logs and leaves the previous offset untouched.
 */
package com.ralneria.coolplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收到广播时，更新服务端时间与手机时间差
 */
@Deprecated
public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "TimeChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive: 时间变化");

        getServiceTime();
    }

    private void getServiceTime(){
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        UserService service = retrofitManager.createRequest(UserService.class);
        service.getServiceTime().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error and an empty body are handled the same way and stop here.
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: 请求失败");
                    return;
                }

                if (result.isError()){
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Log.i(TAG, "onResponse: 获取系统时间完成" + result.getData() + "本地时间：" + System.currentTimeMillis());
                // The offset is server time minus local time in milliseconds. For example, server
                // 1000500 and local 1000000 give 500, so local time plus the offset approximates
                // server time. getData must hold a Long, or the cast throws.
                MyApplication.timeOffset = (Long) result.getData() - System.currentTimeMillis();

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: 获取系统时间失败");
                t.printStackTrace();
            }
        });
    }
}

package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.ralneria.coolplay.bean.MessageListData;
import com.ralneria.coolplay.domain.CommonResult1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * 消息
 */
public interface MessageService {

    //获取消息
    @GET("/v1/message/list")
    Call<CommonResult1<MessageListData>> getMessage(@QueryMap ArrayMap<String, Object> map);

    //确认消息
    @POST("/v1/message/ack")
    Call<CommonResult1<Object>> messageAck(@Body Object object);

    //更新消息
    @PUT("/v1/message/update")
    Call<CommonResult1<Object>> update(@Body Object object);
}

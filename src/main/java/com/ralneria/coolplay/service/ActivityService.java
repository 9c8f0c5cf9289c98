package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.ralneria.coolplay.bean.AliOssConfig;
import com.ralneria.coolplay.bean.TopicJoinUserListData;
import com.ralneria.coolplay.bean.TopicListData;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.JoinBean;
import com.ralneria.coolplay.domain.RefundInfo;
import com.ralneria.coolplay.domain.Topic;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

//活动接口
public interface ActivityService {

    //发布活动
    @POST("/v1/push/activities")
    Call<CommonResult> createActivity(@Body Topic topic);

    //更新活动信息
    @PUT("v1/push/activities/{activity_id}")
    Call<CommonResult1<String>> updateActivity( @Path("activity_id") String activityId,
                                        @Body Object body);

    //查询各种活动
    @GET("/v1/push/activities")
    Call<CommonResult1<TopicListData>> queryActivityList(@QueryMap ArrayMap<String, String> map);

    //获取活动详情
    @GET("/v1/push/activities/{activity_id}")
    Call<CommonResult1<Topic>> getTopicById(@Path("activity_id") String activity_id);

    //参加活动
    @POST("v1/join/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> joinActivity( @Path("activity_id") String activityId,
                                     @Path("user_id") String userId,
                                     @Body Object body);

    //确认活动
    @PUT("v1/join/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> confirmActivity( @Path("activity_id") String activityId,
                                        @Path("user_id") String userId,
                                        @Body Object body);

    //获取活动用户列表
    @GET("/v1/join/activities/users")
    Call<CommonResult1<TopicJoinUserListData>> getJoinUsers(@QueryMap Map<String, Object> map);

    //取消参与活动
    @DELETE("v1/join/cancel/users/{user_id}/activities/{activity_id}")
    Call<CommonResult1> cancelJoinActivity( @Path("activity_id") String activityId,
                                            @Path("user_id") String userId);

    //校验是否参与过某个活动
    @GET("v1/activities/validate/{user_id}/{activity_id}")
    Call<CommonResult1<JoinBean>> validateJoinActivity( @Path("activity_id") String activityId,
                                                        @Path("user_id") String userId);

    //查询退款信息
    @GET("/v1/join/users/{user_id}/activities/{activity_id}/refundInfo")
    Call<CommonResult1<RefundInfo>> getRefundInfo(  @Path("activity_id") String activityId,
                                                    @Path("user_id") String userId);

    //收藏活动
    @POST("v1/collection/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> addCollection(@Path("user_id") String userId, @Path("activity_id") String activityId);

    //获取我的收藏活动
    @GET("/v1/collection/users/{user_id}/activities")
    Call<CommonResult> getMyCollectionTopics(@Path("user_id") String userId);

    //取消收藏活动
    @DELETE("v1/collection/users/{user_id}/activities/{activity_id}")
    Call<CommonResult> cancelCollection(@Path("user_id") String userId, @Path("activity_id") String activityId);

    //是否已经收藏
    @GET("v1/collection/validate/users/{user_id}/activities/{activity_id}")
    Call<CommonResult1<Boolean>> checkCollection(@Path("user_id") String userId, @Path("activity_id") String activityId);

    //获取我发布的活动
    @GET("/v1/push/users/{user_id}/activities")
    Call<CommonResult> getMyPublishTopics(@Path("user_id") String userId, @QueryMap Map<String, Object> map);

    //获取我参与的活动
    @GET("/v1/join/users/{user_id}/activities")
    Call<CommonResult> getMyJoinTopics(@Path("user_id") String userId);

    //获取oss配置
    @GET("/v1/file/oss/config?platform=android")
    Call<CommonResult1<AliOssConfig>> getOssConfig();

    //根据资源创建id查询
    @GET("/v1/mapping/search")
    Call<CommonResult> search(@QueryMap Map<String, Object> map);

}

package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 直播相关接口
 */
public interface LiveService {
    /**
     * 创建直播房间
     */
    @POST("/live/createLiveRoom")
    Call<CommonResult> createLiveRoom(@Body Map<String, Object> params);

    /**
     * 开通用户直播功能
     */
    @POST("/live/open_live")
    Call<CommonResult> openLive(@Body Object object);

    /**
     * 创建直播记录
     */
    @POST("/live/createLiveRecord")
    Call<CommonResult> createLiveRecord(@Body Map<String, Object> params);

    /**
     * 更新直播记录
     */
    @POST("/live/updateLiveRecord")
    Call<CommonResult> updateLiveRecord(@Body Map<String, Object> params);

    /**
     * 获取某一条直播房间详情
     */
    @POST("/live/getLiveRoom")
    Call<CommonResult> getLiveRoom(@Body Object object);

    /**
     * 用户获取自己的直播房间
     */
    @POST("/live/queryLiveRoom")
    Call<CommonResult> queryLiveRoom(@Body Object object);

    /**
     * 更新直播房间
     */
    @POST("/live/updateLiveRoom")
    Call<CommonResult> updateLiveRoom(@Body Map<String, Object> params);

    /**
     * 删除某一条直播房间
     */
    @POST("/live/deleteLiveRoom")
    Call<CommonResult> deleteLiveRoom(@Body Map<String, Object> params);

    /**
     * 获取某一条直播记录
     */
    @POST("/live/getLiveRecord")
    Call<CommonResult> getLiveRecord(@Body Map<String, Object> params);

    /**
     * 获取直播观看人信息表
     */
    @POST("/live/getChannelUsersInfo")
    Call<CommonResult> getChannelUsersInfo(@Body Object object);

    /**
     * 获取直播观看人信息表(接口精简版)
     */
    @POST("/live/get_channel_user_info")
    Call<CommonResult> getChannelUsersInfo_v1(@Body Object object);

    /**
     * 开始直播
     */
    @POST("/live/startLive")
    Call<CommonResult> startLive(@Body Object object);

    /**
     * 获取主播商品
     */
    @POST("/live/queryAnchorGoods")
    Call<CommonResult> queryAnchorGoods(@Body Object object);

    /**
     * 礼物赠送
     */
    @POST("/live/reward")
    Call<CommonResult> reward(@Body Object object);

    /**
     * 审核不合规记录
     */
    @POST("/live/mulct")
    Call<CommonResult> mulct(@Body Object object);

    /**
     * 结束直播
     */
    @POST("/live/stopLive")
    Call<CommonResult> stopLive(@Body Object object);

    /**
     * 屏蔽直播
     */
    @POST("/live/forbid_live")
    Call<CommonResult> forbidLive(@Body Object object);

    /**
     * 举报直播间不合规
     */
    @POST("/live/live_accusation")
    Call<CommonResult> liveAccusation(@Body Object object);

    /**
     *查询所有礼物
     */
    @GET("/live/getPresent")
    Call<CommonResult> getAllPresent();

    /**
     *管理员结束直播
     */
    @POST("/live/managerStopLive")
    Call<CommonResult> managerStopLive(@Body Object object);

    /**
     *直播报错处理
     */
    @POST("/live/live_error_report")
    Call<CommonResult> liveErrorReport(@Body Object object);

    /**
     *直播收益处理
     */
    @POST("/live/handleLiveProfit")
    Call<CommonResult> handleLiveProfit(@Body Object object);

    /**
     * 获取某一条直播房间详情（精简升级版）
     */
    @GET("/live/queryLiveRoom_v1/{liveRoomId}")
    Call<CommonResult> queryLiveRoom_v1(@Path("liveRoomId") String liveRoomId);
}

/*
 * Declares the Retrofit endpoint contract for topics: reading, indexing, updating, reviewing,
 * searching, and handling live-room topics, all under the es path prefix. A Retrofit instance
 * turns the interface into an implementation. Each method returns a Call that sends nothing until
 * execute() or enqueue() runs it, and every response is converted into CommonResult. The methods
 * share no state, so the interface imposes no call order.
 */
package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Every path here starts with a slash, so Retrofit resolves it against the host root and drops any
 * path segment in the base URL; with a base URL ending in api/, get() still goes to /es/get rather
 * than /api/es/get.
 */
public interface TopicService {
    /**
     * 获取话题内容
     */
    @POST("/es/get_v0")
    public Call<CommonResult> getTopicFromES(@Body Object object);

    /**
     * Most methods take an untyped Object body, so the request fields are whatever the registered
     * converter produces from the caller's map or bean; the interface checks none of them.
     */
    @POST("/es/get")
    public Call<CommonResult> get(@Body  Object object);
    @POST("/es/getTopicByUid")
    public Call<CommonResult> getTopicByUid(@Body Map<String, Object> params);

    @POST("/es/index")
    public Call<CommonResult> index(@Body  Object object);

    /**
     * Deprecated only gives callers a compiler warning; the request is still built and sent
     * unchanged.
     */
    @Deprecated
    @POST("/es/delete")
    public Call<CommonResult> delete(@Body  Object object);

    @POST("/es/update")
    public Call<CommonResult> update(@Body Object object);
    /**
     * 话题更新
     */
    @POST("/es/update_v1")
    public Call<CommonResult> updateRewardTopic(@Body Object jsonObj);
    /**
     * 提交创建话题到后台审批
     */
    @POST("/es/publish_reword_topic")
    public Call<CommonResult> publishRewordTopic(@Body Object data);
    /**
     * 举报话题
     */
    @POST("/es/accusationTopic")
    public Call<CommonResult> accusationTopic(@Body Object jsonObj);

    @POST("/es/verify_fail_v1")
    public Call<CommonResult> wordFilterVerifyFail(@Body Object jsonObj);

    @POST("/es/verify_success_v1")
    public Call<CommonResult> wordFilterVerifySuccess(@Body Object jsonObj);
    /**
     * 关闭，开启，话题
     */
    @POST("/es/isolation_topic")
    public Call<CommonResult> isolationTopic(@Body Object jsonObj);
    // ------------------------------直播房话题服务-------------------------------
    @POST("/es/publish_v1")
    public Call<CommonResult> publishLiveRoomTopic(@Body Object object);

    @POST("/es/update_v2")
    public Call<CommonResult> updateLiveRoomTopic(@Body Object object);
//    -------------------------------直播话题审核成功--------------------

    @POST("/es/verifySuccess")
    public Call<CommonResult> verifyLiveTopicSuccess(@Body Object object);
    //    直播--审核失败------
    @POST("/es/verifyFail")
    public Call<CommonResult> verifyLiveTopicFail(@Body Object object);

    /**
     * The id is substituted into the path and URL-encoded by default, so an id containing a slash
     * is sent as %2F rather than as an extra segment; a null id makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @GET("/es/get_v2/{topicId}")
    public Call<CommonResult> getTopicFromMysql_v2(@Path("topicId")String offerId);

    /**
     * Unlike the map-based queries, this method and get_v4 post a bare String, so the bytes sent
     * depend on the converter registered with Retrofit rather than on any structure declared here.
     */
    @POST("/es/get_v3")
    public Call<CommonResult> getTopicFromMysql_v3(@Body String str_topicId);

    @POST("/es/get_v1")
    public Call<CommonResult> getTopicFromMysql(@Body Object object);

    @POST("/es/get_v4")
    public Call<CommonResult> getTopicFromMysql_v4(@Body String topicId);

    @POST("/es/paginationDeepQuery")
    public Call<CommonResult> paginationDeepQuery(@Body Map<String, Object> params);

    @POST("/es/search")
    public Call<CommonResult> search(@Body Map<String, Object> params);

    @POST("/es/autoSearch")
    public Call<CommonResult> autoSearch(@Body Map<String, Object> params);

    /**
     * Adds a static Encrypt header with value 0 to matchAll requests only; no other method in this
     * interface sends it.
     */
    @Headers({"Encrypt:0"})
    @POST("/es/matchAll")
    public Call<CommonResult> matchAll(@Body Map<String, Object> params);

    // 通过地理位置搜索
    @POST("/es/nearbySearch")
    public Call<CommonResult> nearbySearch(@Body Map<String,Object> params);
    // 普通话题查询
    @POST("/es/query_topic_v2")
    public Call<CommonResult> queryNormalTopicByUid(@Body Map<String,Object> params);
    // 查询审核失败的话题
    @POST("/es/query_topic_v1")
    public Call<CommonResult> queryVerifyFailTopic(@Body Map<String,Object> params);
    // 查询待审核的话题。
    @POST("/es/query_topic")
    public Call<CommonResult> queryWaitVerifyTopic(@Body Map<String, Object> params);
    // 按用户查询话题
    @POST("/es/searchByUid")
    public Call<CommonResult> searchByUid(@Body Map<String,Object> params);
    // 查询未删除的话题。
    @POST("/es/query_topic_v3")
    public Call<CommonResult> queryMyNotDeleteTopic(@Body Map<String, Object> params);
    // 热门话题选择
    @GET("/es/hotspotData")
    public Call<CommonResult> hotspotData();

    @POST("/es/offerToTopic")
    public Call<CommonResult> offerToTopic(@Body Object object);

    @POST("/es/queryTopicOffer")
    public Call<CommonResult> queryTopicOffer(@Body Object object);

    @POST("/es/queryHottestTopic")
    public Call<CommonResult> queryHottestTopic(@Body Object object);
//    ---------直播话题-----------------
    @POST("/es/searchLiveRoom")
    public Call<CommonResult> searchLiveRoom(@Body Object object);

    /**
     * This method sits beside the deprecated delete at a different path, and both are plain POSTs,
     * so the caller's choice decides which server handler runs.
     */
    @POST("/es/delete_v1")
    public Call<CommonResult> delete_v1(@Body Object object);

//    ----------锁定／竞价 话题 功能-----------
    @POST("/es/check_create_authority")
    public Call<CommonResult> checkAuthorityCreateLiveRoom(@Body Object object);

    @POST("/es/check_create_authority_v1")
    public Call<CommonResult> checkAuthorityCreateLiveRoom_v1(@Body Object object);

    @POST("/es/applyForManager")
    public Call<CommonResult> applyForManager(@Body Object object);

    @POST("/es/giveUpManager")
    public Call<CommonResult> giveUpManager(@Body Object object);

//    -----------话题签约主持业务-------
    @POST("/es/transfer_authority")
    public Call<CommonResult> applyTopicAuthorityTransfer(@Body Object carrier);

    @POST("/es/accept_authority")
    public Call<CommonResult> acceptTopicAuthorityTransfer(@Body Object carrier);

    @POST("/es/revokeReward")
    public Call<CommonResult> revokeReward(@Body Object carrier);

    @POST("/es/rewardTopicDelete")
    public Call<CommonResult> rewardTopicDelete(@Body Object carrier);

    @POST("/es/surrenderMangerTopic")
    public Call<CommonResult> surrenderMangerTopic(@Body Object carrier);
// -----------------直播间附近搜索

    /**
     * 矩形范围附近搜索
     */
    @POST("/es/nearbySearch_v1")
    public Call<CommonResult> boundingBoxNearbySearch(@Body Object carrier);


    /**
     * 多边形范围附近搜索
     */
    @POST("/es/nearbySearch_v2")
    public Call<CommonResult> polygonNearbySearch(@Body Object carrier);

    @POST("/es/queryMyFile")
    public Call<CommonResult> queryMyFile(@Body Object carrier);


}

package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description:评论相关服务的接口类
 */
public interface CommentService {
    /**
     * 查询评论
     */
    @POST("/es/comment/get")
    Call<CommonResult> getComment(@Body Map<String, Object> map);

    /**
     * 回复一级评论
     */
    @POST("/es/comment/createChildComment")
    Call<CommonResult> createChildComment(@Body Object object);

    /**
     * 转发话题回复
     */
    @POST("/es/comment/createChildComment_v1")
    Call<CommonResult> createForwardChildComment(@Body Object object);

    /**
     * 发表一级评论
     */
    @POST("/es/comment/create")
    Call<CommonResult> createComment(@Body Comment comment);

    /**
     * 发表一级评论
     */
    @POST("/es/comment/createComment_v1")
    Call<CommonResult> createComment_v1(@Body Comment comment);

    /**
     * 获取子评论
     */
    @POST("/es/comment/getChildComment")
    Call<CommonResult> getChildComment(@Body Map<String, Object> map);

    /**
     * 评论点赞
     */
    @POST("/es/comment/commentPraise")
    Call<CommonResult> commentPraise(@Body Map<String, Object> map);

    /**
     * 取消评论点赞
     */
    @POST("/es/comment/removeCommentPraise")
    Call<CommonResult> removeCommentPraise(@Body Map<String, Object> map);
    /**
     * 话题点赞
     */
    @POST("/es/comment/addTopicPraise")
    Call<CommonResult> addTopicPraise(@Body Object object);

    /**
     * 取消话题点赞
     */
    @POST("/es/comment/removeTopicPraise")
    Call<CommonResult> removeTopicPraise(@Body Object object);

    /**
     * 举报评论
     */
    @POST("/es/comment/accusationComment")
    Call<CommonResult> accusationComment(@Body Object object);



}

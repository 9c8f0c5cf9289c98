/*
 * Describes the post API as Retrofit calls for creating, listing, fetching and deleting posts,
 * plus comments, replies and likes. Results come as CommonResult1 with a typed payload, so callers
 * read list data, a Post or a Comment directly. Path ids fill the {post_id} segment, and ArrayMap
 * entries become query parameters.
 */
package com.ralneria.coolplay.service;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.bean.PostListData;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.Post;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Each Call runs only once executed or enqueued. getLikeStatus POSTs its body and returns a
 * fastjson JSONObject payload rather than a bean.
 */
public interface PostService {

    //发布帖子
    @POST("/v1/posts")
    Call<CommonResult1<Object>> publish(@Body Object object);

    //获取帖子
    @GET("/v1/posts")
    Call<CommonResult1<PostListData>> getPostList(@QueryMap ArrayMap<String, String> map);

    //获取某篇帖子详情
    @GET("/v1/posts/{post_id}")
    Call<CommonResult1<Post>> getPost(@Path("post_id") String postId);

    //删除帖子
    @DELETE("/v1/posts/{post_id}")
    Call<CommonResult1<Object>> deletePost(@Path("post_id") String postId);

    //添加帖子评论
    @POST("/v1/posts/{post_id}/comments")
    Call<CommonResult1<Comment>> addComment(@Path("post_id") String postId, @Body Object body);

    //获取指定帖子评论列表
    @GET("/v1/posts/{post_id}/comments")
    Call<CommonResult1<CommentListData>> getComments(@Path("post_id") String postId, @QueryMap ArrayMap<String, Object> map);

    //回复评论
    @POST("/v1/posts/comments/reply")
    Call<CommonResult1<Comment>> commentReply(@Body Object body);

    //点赞
    @POST("/v1/posts/likes")
    Call<CommonResult1<Object>> addLike(@Body Object body);

    //获取点赞状态
    @POST("/v1/posts/likes/status")
    Call<CommonResult1<JSONObject>> getLikeStatus(@Body Object body);
}

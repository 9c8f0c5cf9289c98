package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description:任务相关的接口类
 */
public interface TaskService {

    /**
     * 生成任务
     */
    @POST("es/generateTask")
    Call<CommonResult> generateTask(@Body Object object);

    /**
     * 生成自动确认任务
     */
    @POST("es/generate_task_v1")
    Call<CommonResult> generateAutoConfirmTask(@Body Object object);

    /**
     * 雇主确认任务完成
     */
    @POST("/es/confirmTaskFinish")
    Call<CommonResult> confirmTaskFinish(@Body Object object);

    /**
     * 雇主取消已完成的任务
     */
    @POST("/es/cancelTask")
    Call<CommonResult> cancelTask(@Body Object object);

    /**
     * 获取用户所发布的任务
     */
    @POST("/es/get_t_v2")
    Call<CommonResult> queryPublishTask(@Body Object object);

    /**
     * 获取用户所获取的任务
     */
    @POST("/es/get_t_v1")
    Call<CommonResult> queryReceiveTask(@Body Object object);

    /**
     * 雇员申请取消任务
     */
    @POST("/es/cancel_task_v1")
    Call<CommonResult> employerCancelTask(@Body Object object);

    /**
     * 雇员同意/拒绝取消任务
     */
    @POST("/es/agreeCancelTask")
    Call<CommonResult> agreeCancelTask(@Body Object object);

    /**
     * 判断用户是否用过该任务
     */
    @POST("/es/isGetTheTask")
    Call<CommonResult> isGetTheTask(@Body Object object);

    /**
     * 获取任务详情
     */
    @POST("/es/getTaskInfo")
    Call<CommonResult> getTaskInfo(@Body Object object);

    /**
     * 雇员申请完成任务
     */
    @POST("/es/applyFinishTask")
    Call<CommonResult> applyFinishTask(@Body Object object);

    /**
     * 雇员同意/拒绝确认完成任务
     */
    @POST("/es/refuseApplyFinish")
    Call<CommonResult> refuseApplyFinish(@Body Object object);

    /**
     * 雇员确定用户
     */
    @POST("/es/confirmTask")
    Call<CommonResult> confirmTask(@Body Object object);

    /**
     * 删除订单（输入订单ID，订单状态，订单身份）
     */
    @POST("/es/delete")
    Call<CommonResult> delete(@Body Object object);

    /**
     * 拒绝取消任务
     */
    @POST("/es/refuseCancelTask")
    Call<CommonResult> refuseCancelTask(@Body Object object);

    /**
     * 根据话题获取我的任务详情
     */
    @POST("/es/getTaskInfo_v1")
    Call<CommonResult> getMyTaskInfoByTopicId(@Body Object object);

    /**
     * 根据话题获取任务列表
     */
    @POST("/es/get_t_v3")
    Call<CommonResult> getTasksByTopicId(@Body Object object);

}

package com.ralneria.coolplay.service;

import com.ralneria.coolplay.domain.CommonResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 流水相关接口
 */
public interface StatementService {

    /**
     * 查询余额流水
     */
    @POST("/user/queryStatement")
    Call<CommonResult> queryBalanceStatement(@Body Object object);

    /**
     * 查询押金流水
     */
    @POST("/user/queryStatement_v1")
    Call<CommonResult> queryDepositStatement(@Body Object object);

    /**
     * 删除流水
     */
    @POST("/user/deleteStatement")
    Call<CommonResult> deleteStatement(@Body String statementId);

}

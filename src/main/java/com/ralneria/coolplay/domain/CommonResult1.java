/*
 * Generic form of the reply envelope whose data is already typed as T; code is a primitive, so a
 * reply without one reads as 0, and isError compares it with CommonResult.CODE_SUCCESS.
 */
package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The same envelope as CommonResult, with data read into T by the converter.
 */
public class CommonResult1<T> {

    private int code;
    private String errMsg;
    private T data;

    public CommonResult1() {
    }

    /**
     * Boxes the primitive code, so the result is never null.
     */
    public Integer getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @JSONField(serialize = false)
    public boolean isError() {
        return code != CommonResult.CODE_SUCCESS;
    }
}

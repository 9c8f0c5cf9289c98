package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The envelope every backend reply comes in: {"code": 0, "errMsg": "", "data": ...}. code 0 (also when
 * the reply has none) is success; any other code is an error whose meaning the caller reads (1004: login expired).
 * data is whatever fastjson parsed: a JSONObject, a JSONArray, a String, a number or null.
 */
public class CommonResult {

    public static final int CODE_SUCCESS = 0;

    private int code;
    private String errMsg;
    private Object data;

    public CommonResult() {
    }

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @JSONField(serialize = false)
    public boolean isError() {
        return code != CODE_SUCCESS;
    }

    @JSONField(serialize = false)
    public boolean isOK() {
        return code == CODE_SUCCESS;
    }
}

package com.ralneria.coolplay.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Alipay authorisation string the backend signs for the app.
 */
public class AuthData {

    @JSONField(name = "auth_info")
    private String authInfo;//支付宝授权参数串

    public AuthData() {
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

}

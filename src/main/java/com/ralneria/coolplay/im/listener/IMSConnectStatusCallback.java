package com.ralneria.coolplay.im.listener;

/**
 * 在调用start()方法之前，尽量需要加上注册回调
 */
public interface IMSConnectStatusCallback {
    /**
     * 连接中或正在重新连接
     */
    void onConnecting();

    /**
     *  连接且认证成功
     */
    void onConnected();

    /**
     *  已重新连接次数超出或者是手动断开连接
     */
    void onConnectFailed();
}

/*
 * Implements the connection status callback with empty bodies, so connecting, connected and failed
 * events are accepted and ignored.
 */
package com.ralneria.coolplay.im;

import com.ralneria.coolplay.im.listener.IMSConnectStatusCallback;

/**
 * Im连接状态回调
 */

public class IMSConnectStatusListener implements IMSConnectStatusCallback {
    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnecting() {
    }

}

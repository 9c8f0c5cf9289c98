/*
 * Callbacks for connection loss, successful reconnection and successful IM login.
 */
package com.ralneria.coolplay.im.listener;

public interface ConnectListener {

    void onConnectInterruption();

    void onReConnectSuccess();

    void onImLoginSuccess();

}

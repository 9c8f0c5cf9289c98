/*
 * Supplies the connection layer with network availability, the prebuilt heartbeat, login and
 * handshake messages, and the resend, heartbeat, reconnect and timeout settings it uses.
 */
package com.ralneria.coolplay.im.listener;

import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

public interface OnEventListener {



    boolean isNetworkAvailable();

    MessageProtobuf.Msg getHeartbeatMsg();

    MessageProtobuf.Msg getLoginMsg();

    MessageProtobuf.Msg getHandshakeMsg();


    int getResendCount();

    int getResendInterval();

    int getForegroundHeartbeatInterval();

    int getBackgroundHeartbeatInterval();

    int getReconnectInterval();

    int getConnectTimeout();



}

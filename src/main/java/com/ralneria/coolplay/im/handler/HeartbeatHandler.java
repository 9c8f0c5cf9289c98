/*
 * Handles Netty idle events for the IM connection. A reader-idle event asks the client to
 * reconnect, and a writer-idle event sends the client's heartbeat message. Every other user event
 * goes on down the pipeline unchanged.
 */
package com.ralneria.coolplay.im.handler;

import android.util.Log;

import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 心跳：一个心跳间隔内没有写出数据就发送心跳消息；三个心跳间隔内没有收到任何数据，认为连接已断开并重连。
 * Works with the IdleStateHandler that NettyTcpClient.addHeartbeatHandler puts in front of it.
 */
public class HeartbeatHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "HeartbeatHandler";
    /**
     * The handler keeps no state of its own: reconnecting, building the heartbeat and sending all
     * go through this client.
     */
    private final NettyTcpClient imsClient;

    public HeartbeatHandler(NettyTcpClient imsClient) {
        this.imsClient = imsClient;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            if (state == IdleState.READER_IDLE) {
                Log.w(TAG, "userEventTriggered: 长时间没有收到服务端数据，重连");
                // Only the reconnect is requested here; the channel is not closed, and the event
                // is not passed on.
                imsClient.resetConnect();
            } else if (state == IdleState.WRITER_IDLE) {
                MessageProtobuf.Msg heartbeat = imsClient.getHeartbeatMsg();
                // A null heartbeat means the client has none to offer, so a writer-idle event then
                // sends nothing.
                if (heartbeat != null) {
                    Log.d(TAG, "userEventTriggered: 发送心跳消息");
                    imsClient.sendMsg(heartbeat, false);
                }
            }
        } else {
            // Other events are passed on so that handlers later in the pipeline still receive
            // them.
            super.userEventTriggered(ctx, evt);
        }
    }
}

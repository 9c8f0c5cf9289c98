/*
 * Inbound Netty handler that filters server heartbeat replies out of the pipeline: a message whose
 * head type is the heartbeat constant is only logged, and every other message is passed to the
 * next handler.
 */
package com.ralneria.coolplay.im.handler;

import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class HeartbeatRespHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = "HeartbeatRespHandler";
    private NettyTcpClient imsClient;

    public HeartbeatRespHandler(NettyTcpClient imsClient) {
        this.imsClient = imsClient;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // 心跳响应消息，不需要做处理，所以收到后拦截掉，其他消息向下一个handler传递
        MessageProtobuf.Msg message = (MessageProtobuf.Msg) msg;
        // A null message or one without a head is dropped here and never reaches later handlers.
        if (message != null && message.getHead() != null) {
            if (Constant.IM_TYPE_HEAT_BRAT == message.getHead().getMsgType()) {
                Log.d(TAG, "channelRead:收到服务端心跳响应消息 fromId:" + message.getHead().getFromId());
            } else {
                ctx.fireChannelRead(msg);
            }
        }
    }
}

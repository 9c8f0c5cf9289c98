/*
 * Last inbound stage of the IM pipeline: it reacts to a lost or failed channel by telling the
 * client about the interruption and resetting the connection, and handles each incoming protobuf
 * message. Acknowledgements with a success status clear the timeout entry for that message id.
 * Other messages get a receipt sent back unless they are live-room messages. Non-live-room
 * messages then pass a duplicate check against the shared received-id queue, and whatever remains
 * goes to the client's dispatcher.
 */
package com.ralneria.coolplay.im.handler;

import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.im.MessageBuilder;
import com.ralneria.coolplay.im.core.MessageReceivedQueue;
import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class TCPReadHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "TCPReadHandler";
    private NettyTcpClient imsClient;

    public TCPReadHandler(NettyTcpClient imsClient) {
        super();
        this.imsClient = imsClient;
    }


    /**
     * 频道失活时触发，通知连接中断并重连
     *
     * @param ctx
     * @throws Exception
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        ctx.channel();
        Log.e(TAG, "channelInactive: 频道失活，，触发重接；也可能是关闭chanel 触发了channelInactive回调");
        // Notifies before resetConnect runs, so listeners learn of the drop before the reset
        // begins.
        imsClient.onConnectInterruption();
        imsClient.resetConnect();
    }

    /**
     * 频道出现异常时调用，通知连接中断并重连
     *
     * @param ctx
     * @throws Exception
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Forwards the exception down the pipeline first, then notifies and resets the client the
        // same way as when the channel goes inactive.
        super.exceptionCaught(ctx, cause);
        cause.printStackTrace();
        Log.e(TAG, "频道出现异常，触发重连，，，");
        imsClient.onConnectInterruption();
        imsClient.resetConnect();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast assumes the handler ahead in the pipeline passes MessageProtobuf.Msg objects;
        // anything else throws ClassCastException.
        MessageProtobuf.Msg message = (MessageProtobuf.Msg) msg;
        if (message == null || message.getHead() == null) {
            return;
        }
        final int msgType = message.getHead().getMsgType();
        final String msgId = message.getHead().getMsgId();
        // An empty id is only logged; the message still gets its receipt, its duplicate check and
        // its dispatch.
        if (TextUtils.isEmpty(msgId)) {
            Log.e(TAG, "channelRead: 消息id 为空，，，" + message.toString());
        }

        if (msgType == Constant.IM_TYPE_SEND_ACK) {
            //收到的是消息是回执消息
            int statusReport = message.getHead().getStatusReport();

            if (statusReport == 1) {
                Log.d(TAG, "channelRead: 收到服务端发回的消息回执，消息:" + msgId + "  发送成功，statusReport：" + statusReport);
                //去掉超时检测
                imsClient.getMsgTimeoutTimerManager().remove(msgId);
            }
            else {
                // Any status other than 1 is only logged, so the timeout entry for this id stays
                // in place.
                Log.d(TAG,
                    "channelRead: 收到服务端发回的消息回执，消息:" + msgId + "  发送**失败**，statusReport：" + statusReport);
            }
        }
        else {
            Log.d(TAG, "channelRead: message=" + message.getBody());
            if (msgType != Constant.LIVE_ROOM_MESSAGE) {
                // 类型 4 的消息不回复回执
                MessageProtobuf.Msg msgReceipt = MessageBuilder.buildReceivedReportMsg(msgId);
                if (msgReceipt != null) {
                    imsClient.sendMsg(msgReceipt);
                }
            }
        }

        // Acknowledgements are not exempt here: they too are checked for duplicates and
        // dispatched. A repeated id has already had its receipt sent above before it is dropped
        // here.
        if (msgType != Constant.LIVE_ROOM_MESSAGE) {
            if (MessageReceivedQueue.getInstance().isRepeatMessage(msgId)) {
                Log.w(TAG, "channelRead: 收到重复的消息， 丢弃处理 msgID:" + msgId);
                MessageReceivedQueue.getInstance().addInQueue(msgId);
                return;
            }
            else {
                MessageReceivedQueue.getInstance().addInQueue(msgId);
            }
        }

        imsClient.getMsgDispatcher().receivedMsg(message);
    }
}

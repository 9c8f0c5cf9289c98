/*
 * Handles the server's login response and passes every other message type down the pipeline. The
 * JSON body's status decides the path: 1 records the login timestamp, marks the client logged in,
 * sends a first heartbeat, adds the heartbeat handler and delivers any offline messages. Any other
 * value, including a body that fails to parse, resets the connection. Offline messages are
 * acknowledged to the server, stripped of ids already seen in the shared received-message queue,
 * sorted by creation date and handed to the client's dispatcher.
 */
package com.ralneria.coolplay.im.handler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.MessageBuilder;
import com.ralneria.coolplay.im.core.MessageReceivedQueue;
import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LoginAuthRespHandler
        extends ChannelInboundHandlerAdapter {
    private static final String TAG = "LoginAuthRespHandler";
    private NettyTcpClient imsClient;

    public LoginAuthRespHandler(NettyTcpClient imsClient) {
        this.imsClient = imsClient;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        MessageProtobuf.Msg message = (MessageProtobuf.Msg) msg;
        if (message != null && message.getHead() != null) {
            if (Constant.IM_TYPE_LOGIN == message.getHead().getMsgType()) {// 登录响应
                // Starts at -1, so a parse failure leaves it unequal to 1 and the finally block
                // takes the reset path.
                int status = -1;
                String reason = "";
                JSONObject data = null;
                try {
                    data = JSON.parseObject(message.getBody());
                    status = data.getIntValue("status");
                    if (data.containsKey("reason")) {
                        reason = data.getString("reason");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 成功
                    if (status == 1) {
                        // data is non-null here, since status can only become 1 after parsing
                        // succeeded.
                        Log.i(TAG, "channelRead: 登录完成" + data.toJSONString());
                        imsClient.setLoginTimeStamp(message.getHead().getTimestamp());//设置登录成功时间戳，用于重连
                        imsClient.onLoginSuccess();// 登录成功
                        // 一、首次建立链接时，自动发送心跳消息
                        MessageProtobuf.Msg heartbeat = imsClient.getHeartbeatMsg();//获取心跳消息
                        // Without a heartbeat message the method returns early, which also skips
                        // the timer reset, the heartbeat handler and the offline messages below.
                        if (heartbeat == null) {
                            return;
                        }
                        //notify connection to connected
                        imsClient.getMsgTimeoutTimerManager().onResetConnected();
                        Log.d(TAG,
                                "channelRead: 发送心跳消息：" + heartbeat + "当前心跳间隔为：" + imsClient
                                        .getHeartbeatInterval() + "ms" + "\n");
                        imsClient.sendMsg(heartbeat);
                        // 二、向服务端注册心跳处理器(注意一定要在登录成功以后再注册)
                        imsClient.addHeartbeatHandler();
                        // 三、检测离线消息, 并发送消息确认收到
                        if (data.containsKey("offLineMessage")) {
                            List<Message> msgList = data.getJSONArray("offLineMessage").toJavaList(Message.class);
                            handleOffLineMessage(message.getHead().getFromId(), msgList);
                        }

                    } else {
                        // 失败
                        imsClient.resetConnect();
                    }
                }

            } else {
                ctx.fireChannelRead(msg);
            }
        }
    }

    private void handleOffLineMessage(String loginId, List<Message> msgList) {
        // 发送离线消息收到报告
        MessageProtobuf.Msg receiveReport = MessageBuilder.buildOffLineReceivedReportMsg(loginId);
        // The receipt report goes out before duplicates are filtered, so it is sent even when
        // every message turns out to be a repeat.
        imsClient.sendMsg(receiveReport);
        // 检测重复离线消息
        for (int i = 0; i < msgList.size(); i++) {
            Message bean = msgList.get(i);
            String messageId = bean.getId();
            if (MessageReceivedQueue.getInstance().isRepeatMessage(messageId)) {
                // Removing shifts the next element into slot i, and stepping i back makes the loop
                // check it next: with ids [a,b,c] and b already seen, b is removed at i=1, c moves
                // to index 1, i drops to 0 and the loop returns to 1 for c.
                msgList.remove(i);
                i--;
            }
            // Runs for each id, including ones just removed as repeats.
            MessageReceivedQueue.getInstance().addInQueue(messageId);
        }
        Log.d(TAG, "channelRead: 重连收到离线消息数量： " + msgList.size());
        // Sorts by created date, earliest first; a message with a null date sorts before any dated
        // message.
        Collections.sort(msgList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                Date o1Create = o1.getCreated();
                Date o2Create = o2.getCreated();
                // compareTo cannot take a null date, so null cases are settled here first.
                if(o1Create == null || o2Create == null){
                    return o1Create == null ? (o2Create == null ? 0 : -1) : 1;
                }
                return o1Create.compareTo(o2Create);
            }
        });
        imsClient.getMsgDispatcher().receivedOffLineMsg(msgList);
    }
}

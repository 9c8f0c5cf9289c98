/*
 * Handles the server's reconnect response and forwards all other message types down the pipeline.
 * On status 1 it reports reconnect success, resets the timeout timer manager's connected state,
 * delivers any offline messages and then re-adds the heartbeat handler; unlike the login path it
 * sends no heartbeat itself. On failure it only logs, except that a reason of "repeatLogin" closes
 * the client and dispatches a locally built account message. Offline messages are acknowledged,
 * de-duplicated against the shared received queue, sorted by date and dispatched.
 */
package com.ralneria.coolplay.im.handler;

import android.text.TextUtils;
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

public class ReConnectRespHandler
        extends ChannelInboundHandlerAdapter {
    private static final String TAG = "ReConnectRespHandler";
    private NettyTcpClient imsClient;

    public ReConnectRespHandler(NettyTcpClient imsClient) {
        this.imsClient = imsClient;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        MessageProtobuf.Msg message = (MessageProtobuf.Msg) msg;
        if (message != null && message.getHead() != null) {
            if (Constant.IM_TYPE_CONNECT == message.getHead().getMsgType()) {// 重连响应
                // Stays -1 when the body fails to parse, which sends control to the failure branch
                // with an empty reason, so nothing beyond the log happens.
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
                        Log.i(TAG, "channelRead: 重连完成" + data.toJSONString());
                        imsClient.onReConnectSuccess();// 重连登录成功
                        imsClient.getMsgTimeoutTimerManager().onResetConnected();
                        // 检测离线消息, 并发送消息确认收到
                        if (data.containsKey("offLineMessage")) {
                            List<Message> msgList = data.getJSONArray("offLineMessage").toJavaList(Message.class);
                            handleOffLineMessage(message.getHead().getFromId(), msgList);
                            // Both branches add the heartbeat handler; here it comes after offline
                            // delivery, so heartbeats resume only once the backlog has been
                            // dispatched.
                            imsClient.addHeartbeatHandler();

                        } else {
                            // 重连登录成功后继续进行心跳检测
                            imsClient.addHeartbeatHandler();

                        }

                    } else {
                        Log.e(TAG, "channelRead: 重连失败，" + reason);
                        // TextUtils.equals accepts nulls, so a missing reason simply fails this
                        // check.
                        if(TextUtils.equals(reason,"repeatLogin")){
                            imsClient.close();
                            // The built message carries only a head with the account type and
                            // "repeatLogin" in its extend field, with no body.
                            MessageProtobuf.Head head = MessageProtobuf.Head.newBuilder().setMsgType(Constant.ACCOUNT_MESSAGE).setExtend("repeatLogin").build();
                            MessageProtobuf.Msg msg1 = MessageProtobuf.Msg.newBuilder().setHead(head).build();
                            imsClient.getMsgDispatcher().receivedMsg(msg1);
                        }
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
        // Acknowledged before filtering, so the report is sent even if every message is a repeat.
        imsClient.sendMsg(receiveReport);
        // 检测重复离线消息
        for (int i = 0; i < msgList.size(); i++) {
            Message bean = msgList.get(i);
            String messageId = bean.getId();
            if (MessageReceivedQueue.getInstance().isRepeatMessage(messageId)) {
                // Stepping i back after removal keeps the element shifted into slot i from being
                // skipped; with [a,b,c] and b repeated, c is checked at index 1 next.
                msgList.remove(i);
                i--;
            }
            MessageReceivedQueue.getInstance().addInQueue(messageId);
        }
        Log.d(TAG, "handleOffLineMessage: 重连收到离线消息数量： " + msgList.size());
        // Sorts by created date, earliest first; messages with a null date sort before all
        // others.
        Collections.sort(msgList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                Date o1Create = o1.getCreated();
                Date o2Create = o2.getCreated();
                // A null date would make compareTo throw, so null cases are settled here.
                if (o1Create == null || o2Create == null) {
                    return o1Create == null ? (o2Create == null ? 0 : -1) : 1;
                }
                return o1Create.compareTo(o2Create);
            }
        });
        imsClient.getMsgDispatcher().receivedOffLineMsg(msgList);
    }
}

/*
 * Supplies the TCP client's timing settings and builds the protobuf messages it sends during a
 * session. Handshake, login and heartbeat messages share one shape. Each is a Msg holding only a
 * Head with a generated id, a type constant, the login user's id and a timestamp. The user id
 * comes from the profile cached at construction. Only the login message also carries the user's
 * token, in the extend field.
 */
package com.ralneria.coolplay.im;

import android.content.Context;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.core.NettyTcpClient;
import com.ralneria.coolplay.im.listener.OnEventListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.NetworkUtil;

/**
 *  im 心跳检测，以及握手，登录消息的构造都在这里
 *
 */
public class IMSEventListener implements OnEventListener {

    /**
     * Captured once in the constructor, so a later login change does not reach fromId; a logged-in
     * user must exist by then, or every message builder throws NullPointerException on getuId.
     */
    private User loginUserInfo;
    private Context context;

    public IMSEventListener(Context context) {
        this.context = context;
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(context);
    }

    @Override
    public int getBackgroundHeartbeatInterval() {
        // Background heartbeats are spaced twice as far apart as foreground ones (40 against 20);
        // the unit is whatever the reading client assumes.
        return 40;
    }

    @Override
    public int getConnectTimeout() {
        // This and the reconnect and resend settings below all return 0; how a zero is treated is
        // decided by the client that reads them.
        return 0;
    }

    @Override
    public int getForegroundHeartbeatInterval() {
        return 20;
    }

    @Override
    public int getReconnectInterval() {
        return 0;
    }

    @Override
    public int getResendCount() {
        return 0;
    }

    @Override
    public int getResendInterval() {
        return 0;
    }

    @Override
    public MessageProtobuf.Msg getHandshakeMsg() {
        MessageProtobuf.Msg.Builder insulationMsgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        //先填充默认值
        headBuilder.setMsgId(IDUtils.genOrderItemId());
        // 握手消息类型
        headBuilder.setMsgType(Constant.IM_TYPE_CONNECT);
        headBuilder.setFromId(loginUserInfo.getuId());
        // Unlike the login and heartbeat messages, the handshake reuses the client's stored login
        // timestamp instead of the current clock.
        headBuilder.setTimestamp(NettyTcpClient.getInstance().getLoginTimeStamp());
        insulationMsgBuilder.setHead(headBuilder.build());
        return insulationMsgBuilder.build();
    }

    @Override
    public MessageProtobuf.Msg getLoginMsg() {
        MessageProtobuf.Msg.Builder insulationMsgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        //先填充默认值
        headBuilder.setMsgId(IDUtils.genOrderItemId());
        // 登录消息类型
        headBuilder.setMsgType(Constant.IM_TYPE_LOGIN);
        headBuilder.setFromId(loginUserInfo.getuId());
        headBuilder.setTimestamp(System.currentTimeMillis());
        // The token is read from the profile manager at call time, while fromId uses the cached
        // user, so the two come from different snapshots of the login state.
        headBuilder.setExtend(UserProfileManager.getInstance().getLoginUserInfo().getToken());
        insulationMsgBuilder.setHead(headBuilder.build());
        return insulationMsgBuilder.build();
    }

    @Override
    public MessageProtobuf.Msg getHeartbeatMsg() {
        MessageProtobuf.Msg.Builder insulationMsgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        //先填充默认值
        headBuilder.setMsgId(IDUtils.genOrderItemId());
        // 心跳消息类型
        headBuilder.setMsgType(Constant.IM_TYPE_HEAT_BRAT);
        headBuilder.setFromId(loginUserInfo.getuId());
        headBuilder.setTimestamp(System.currentTimeMillis());
        insulationMsgBuilder.setHead(headBuilder.build());
        return insulationMsgBuilder.build();
    }
}

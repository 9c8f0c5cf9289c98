package com.ralneria.coolplay.im.interf;

import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.im.listener.IMSConnectStatusCallback;
import com.ralneria.coolplay.im.listener.MessageListener;
import com.ralneria.coolplay.im.listener.OnEventListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.util.Vector;

/**
 * IM 客户端：连接（登录、心跳、重连）并收发 protobuf 消息
 */
public interface IMSClient {

    /**
     * 初始化并开始连接
     *
     * @param serverUrlList 服务器地址列表（ws:// 或 wss://），按顺序尝试
     * @param listener      提供登录、握手、心跳消息和各项间隔
     * @param callback      连接状态回调
     */
    void init(Vector<String> serverUrlList, OnEventListener listener, IMSConnectStatusCallback callback);

    /**
     * 断开后重新连接
     */
    void resetConnect();

    /**
     * 关闭连接，释放资源；之后需要重新 init
     */
    void close();

    boolean isClosed();

    /**
     * 发送消息；聊天和通知消息在收到服务端的状态报告前会超时重发
     */
    void sendMsg(MessageProtobuf.Msg msg);

    /**
     * 发送实时消息（直播间），不重发，结果通过 listener 返回
     */
    void sendRealTimeMessage(MessageProtobuf.Msg msg, MessageSendListener listener);

    /**
     * 应用状态：0 前台，1 后台；决定心跳间隔
     */
    void setAppStatus(int appStatus);

    /**
     * 登录成功时服务端给出的时间戳，重连握手时带上
     */
    long getLoginTimeStamp();

    void setConnectListener(ConnectListener connectListener);

    void setMessageListener(MessageListener messageListener);
}

package com.ralneria.coolplay.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.core.IMSClientFactory;
import com.ralneria.coolplay.im.interf.IMSClient;
import com.ralneria.coolplay.im.interf.MessageSendListener;
import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.im.listener.MessageListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * im sdk启动类，用于初始化im相关配置信息，获得连接状态的回调
 */

public class IMSClientBootstrap implements Conversation.MessageUnReadCountListener, MessageListener, ConnectListener {

    private static final String TAG = "IMSClientBootstrap";

    private ConversationService conversationService;
    private LiveRoomService liveRoomService;

    private static IMSClientBootstrap INSTANCE;
    private List<ImListener> imListenerList = new ArrayList<>();
    private List<LoginListener> loginListenerList = new ArrayList<>();
    private List<ConnectListener> connectListenerList = new ArrayList<>();
    private List<LogoutListener> logoutListenerList = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private int totalUnReadCount;
    private Context context;
    private IMSClient imsClient;

    private boolean isActive;

    private IMSClientBootstrap() {
        init();
    }


    /**
     * 初始化context
     */
    public void init() {
        context = MyApplication.applicationContext;
    }

    public static IMSClientBootstrap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IMSClientBootstrap();
        }
        return INSTANCE;
    }

    /**
     * 进行登录操作，包括初始化会话，初始化直播间，初始化im连接
     */
    public synchronized void login() {
        //2、初始化登录操作
        totalUnReadCount = 0;
        notifyUnreadCountChange();
        conversationService = new ConversationService(context, this);
        liveRoomService = new LiveRoomService();
        notifyLoginStateChange();
        // 3、初始化imsdk并设置相关监听
        Vector<String> servers = new Vector<String>();
        servers.add(System.getProperty("coolplay.im.legacyUrl", "wss://im.example/v1/message/conn"));
        isActive = true;
        Log.i(TAG, "login: login IMLibClientBootstrap, servers=" + servers.get(0));
        if (imsClient != null) {
            imsClient.close();
        }
        // 3、初始化imsdk并设置相关监听
        imsClient = IMSClientFactory.getIMSClient();
        updateAppStatus(0);
        imsClient.setMessageListener(this);
        imsClient.setConnectListener(this);
        imsClient.init(servers, new IMSEventListener(context), new IMSConnectStatusListener());
        //test
        WebSocketClient socketClient = new WebSocketClient();
        try {
            socketClient.connect(System.getProperty("coolplay.im.testUrl", "wss://im-test.example/v1/message/conn"), null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 此链接是否有效？
     */
    public boolean isActive() {
        return isActive;
    }

    public void sendMessage(final MessageProtobuf.Msg msg) {
        if (isActive) {
            imsClient.sendMsg(msg);
        } else {
            Log.e(TAG, "sendMessage: 当前im 链接失活，不尝试发送，按失败处理返回 +msg" + msg.toString());
            handler.post(() -> {
                if (conversationService != null) {
                    conversationService.onMessageSendFail(msg.getHead().getMsgId());
                } else {
                    Log.e(TAG, "sendMessage: conversationService 为空，，，，，，，，，，，");
                }
            });
        }

    }

    public void sendRealTimeMessage(MessageProtobuf.Msg msg, MessageSendListener messageSendListener) {
        if (isActive) {
            imsClient.sendRealTimeMessage(msg, messageSendListener);
        }
    }

    public void updateAppStatus(int status) {
        if (imsClient == null) return;
        imsClient.setAppStatus(status);
    }

    /**
     * 所有会话相关回调接口在此进行
     */
    public ConversationService getConversationService() {
        return conversationService;
    }

    /**
     * 直播间操作都在此进行
     */
    public LiveRoomService getLiveRoomService() {
        return liveRoomService;
    }

    @Override
    public void onReadCountReduce(int readCount) {
        totalUnReadCount = totalUnReadCount - readCount;
        notifyUnreadCountChange();
    }

    @Override
    public void onReadCountAdd(int readCount) {
        totalUnReadCount = totalUnReadCount + readCount;
        notifyUnreadCountChange();
    }

    /**
     * 退出操作时候，清理工作
     */
    public void logout() {
        Log.i(TAG, "logout: IM 退出登录，清理数据.....");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < logoutListenerList.size(); i++) {
                    logoutListenerList.get(i).onImLogout();
                }
            }
        });
        isActive = false;
        if (imsClient != null) {
            imsClient.close();
        }
        if (conversationService != null) {
            conversationService = null;
        }
        liveRoomService = null;
        totalUnReadCount = 0;
    }

    /**
     * 添加im消息通知监听
     */
    public void addImListener(ImListener listener) {
        imListenerList.add(listener);
        notifyUnreadCountChange();
    }


    /**
     * 通知未读消息回调
     */
    private void notifyUnreadCountChange() {
        handler.post(() -> {
            if (0 == imListenerList.size()) return;
            for (int i = 0; i < imListenerList.size(); i++) {
                imListenerList.get(i).onUnreadCountChange(totalUnReadCount);
            }
        });
    }

    /**
     * 添加登录状态变更监听
     */
    public void addLoginListenerList(LoginListener listener) {
        loginListenerList.add(listener);
        if (isActive) {
            listener.onRestLoginSuccess();
        }
    }


    /**
     * 通知登录成功，作用是告诉持有端，可以在登录成功后操作业务
     */
    private void notifyLoginStateChange() {
        handler.post(() -> {
            for (int i = 0; i < loginListenerList.size(); i++) {
                loginListenerList.get(i).onRestLoginSuccess();
            }
        });
    }

    /**
     * 添加或者取消im链接状态回调监听
     */
    public void addConnectListeners(ConnectListener connectListener) {
        connectListenerList.add(connectListener);
    }

    public void removeConnectListener(ConnectListener connectListener) {
        connectListenerList.remove(connectListener);
    }


    /**
     * 添加或者取消im登出状态回调监听
     */
    public void addLogoutListener(LogoutListener logoutListener) {
        logoutListenerList.add(logoutListener);
    }

    public void removeLogoutListener(LogoutListener logoutListener) {
        logoutListenerList.remove(logoutListener);
    }


    @Override
    public void dispatchMsg(MessageProtobuf.Msg msg) {
        switch (msg.getHead().getMsgType()) {
            case Constant.IM_TYPE_SEND_ACK:
                // 消息发送状态报告
                if (1 == msg.getHead().getStatusReport())
                    conversationService.onMessageSendSuccess(msg.getHead().getMsgId());
                else
                    conversationService.onMessageSendFail(msg.getHead().getMsgId());
                break;
            case Constant.C2C_MESSAGE:
                Message message = JSONObject.parseObject(msg.getBody(), Message.class);
                conversationService.distributeC2CMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE:
                message = JSONObject.parseObject(msg.getBody(), Message.class);
                conversationService.distributeNotifyMessage(message);
                break;
            case Constant.ACCOUNT_MESSAGE:
                if (TextUtils.equals(msg.getHead().getExtend(), "repeatLogin")) {
                    // 设备冲突
                    Log.i(TAG, "dispatchMsg: 账户登录冲突  下线处理 ");
                    onConnectionConflict();
                } else {
                    Log.i(TAG, "dispatchMsg: 账户被锁定  下线处理 ");
                    onAccountLock();
                }
                break;
            case Constant.LIVE_ROOM_MESSAGE:
                message = JSONObject.parseObject(msg.getBody(), Message.class);
                liveRoomService.distributeMessage(message);
                break;
        }
    }


    /**
     * 分发本地消息
     */
    public void sendLocalMessage(Message message) {
        switch (message.getType()) {
            case Constant.C2C_MESSAGE:
                conversationService.distributeC2CMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE:
                conversationService.distributeNotifyMessage(message);
                break;
        }
    }

    @Override
    public void dispatchOffLineMsg(List<Message> messageList) {
        Message message;
        for (int i = 0; i < messageList.size(); i++) {
            message = messageList.get(i);
            if (message.getType() >= 2) {
                conversationService.distributeNotifyMessage(message);
            } else {
                conversationService.distributeC2CMessage(message);
            }
        }
    }

    private void onConnectionConflict() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        context.startActivity(intent);
    }

    private void onAccountLock() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("accountLock", true);
        context.startActivity(intent);
    }

    private void checkVisible(Message message) {
        Integer visible = message.getVisible();
        if (null != visible && visible == Constant.MESSAGE_VISIBLE) {
            totalUnReadCount++;
            notifyUnreadCountChange();
        }
    }

    public int getTotalUnReadCount() {
        return totalUnReadCount;
    }

    public void clearListener() {
        imListenerList.clear();
        loginListenerList.clear();
    }

    @Override
    public void onReConnectSuccess() {
        conversationService.onConnectSuccess();
        for (ConnectListener connectListener : connectListenerList) {
            connectListener.onReConnectSuccess();
        }
    }

    @Override
    public void onConnectInterruption() {
        for (ConnectListener connectListener : connectListenerList) {
            connectListener.onConnectInterruption();
        }
    }

    @Override
    public void onImLoginSuccess() {
        conversationService.onConnectSuccess();
        for (ConnectListener connectListener : connectListenerList) {
            connectListener.onImLoginSuccess();
        }
    }


    public interface ImListener {
        /**
         * 未读消息数回调
         */
        void onUnreadCountChange(int numb);

    }

    public interface LoginListener {

        /**
         * 登录成功后的回调
         */
        void onRestLoginSuccess();
    }

    public interface LogoutListener {
        /**
         * im 退出登录成功
         */
        void onImLogout();
    }

}

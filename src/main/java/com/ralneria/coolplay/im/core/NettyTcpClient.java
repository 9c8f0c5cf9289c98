package com.ralneria.coolplay.im.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.im.handler.HeartbeatHandler;
import com.ralneria.coolplay.im.handler.HeartbeatRespHandler;
import com.ralneria.coolplay.im.handler.LoginAuthRespHandler;
import com.ralneria.coolplay.im.handler.ReConnectRespHandler;
import com.ralneria.coolplay.im.handler.TCPReadHandler;
import com.ralneria.coolplay.im.handler.WebSocketChannelHandler;
import com.ralneria.coolplay.im.handler.WebSocketClientHandler;
import com.ralneria.coolplay.im.interf.IMSClient;
import com.ralneria.coolplay.im.interf.MessageSendListener;
import com.ralneria.coolplay.im.listener.ConnectListener;
import com.ralneria.coolplay.im.listener.IMSConnectStatusCallback;
import com.ralneria.coolplay.im.listener.MessageListener;
import com.ralneria.coolplay.im.listener.OnEventListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.net.URI;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * IM 客户端（WebSocket over Netty）。
 * <p>
 * 连接过程：按顺序连接服务器地址，完成 WebSocket 握手（WebSocketChannelHandler 搭建管道），
 * 首次连接发送登录消息（类型 10，LoginAuthRespHandler 处理应答），断线后重连发送握手消息
 * （类型 9，带上登录时间戳，ReConnectRespHandler 处理应答）；登录成功后加入心跳处理器。
 * 连接断开或出错时（TCPReadHandler）自动重连，直到 close。
 * <p>
 * A value of 0 from the OnEventListener (connect timeout, reconnect interval, resend count and
 * interval) means this client's default.
 */
public class NettyTcpClient implements IMSClient {

    private static final String TAG = "NettyTcpClient";

    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_RECONNECT_INTERVAL = 3 * 1000;
    private static final int DEFAULT_RESEND_COUNT = 3;
    private static final int DEFAULT_RESEND_INTERVAL = 8 * 1000;
    private static final int DEFAULT_FOREGROUND_HEARTBEAT_INTERVAL = 20 * 1000;
    private static final int DEFAULT_BACKGROUND_HEARTBEAT_INTERVAL = 40 * 1000;

    private static final String IDLE_STATE_HANDLER = IdleStateHandler.class.getSimpleName();
    private static final String HEARTBEAT_HANDLER = HeartbeatHandler.class.getSimpleName();
    private static final String HEARTBEAT_RESP_HANDLER = HeartbeatRespHandler.class.getSimpleName();
    private static final String LOGIN_AUTH_RESP_HANDLER = LoginAuthRespHandler.class.getSimpleName();
    private static final String RECONNECT_RESP_HANDLER = ReConnectRespHandler.class.getSimpleName();
    private static final String TCP_READ_HANDLER = TCPReadHandler.class.getSimpleName();

    private static volatile NettyTcpClient instance;

    private Vector<String> serverUrlList;
    private OnEventListener eventListener;
    private IMSConnectStatusCallback connectStatusCallback;
    private ConnectListener connectListener;
    private MessageListener messageListener;

    private final MsgDispatcher msgDispatcher = new MsgDispatcher();
    private final MsgTimeoutTimerManager msgTimeoutTimerManager = new MsgTimeoutTimerManager(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventLoopGroup loopGroup;
    private ExecutorService reconnectExecutor;
    private volatile Channel channel;

    private volatile boolean isClosed = true;
    private volatile boolean isReconnecting;
    //登录成功时的时间戳，大于 0 表示已经登录过，重连时发送握手消息
    private volatile long loginTimeStamp;
    //0 前台，1 后台
    private volatile int appStatus;

    private NettyTcpClient() {
    }

    public static NettyTcpClient getInstance() {
        if (instance == null) {
            synchronized (NettyTcpClient.class) {
                if (instance == null) {
                    instance = new NettyTcpClient();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void init(Vector<String> serverUrlList, OnEventListener listener,
                                  IMSConnectStatusCallback callback) {
        close();
        this.serverUrlList = serverUrlList;
        this.eventListener = listener;
        this.connectStatusCallback = callback;
        this.loginTimeStamp = 0;
        msgDispatcher.setMessageListener(messageListener);
        loopGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("im-netty", true));
        reconnectExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "im-reconnect");
            thread.setDaemon(true);
            return thread;
        });
        isClosed = false;
        resetConnect(true);
    }

    @Override
    public void resetConnect() {
        resetConnect(false);
    }

    /**
     * 在后台线程中重连，同一时间只有一个重连任务
     */
    private void resetConnect(boolean isFirst) {
        final ExecutorService executor;
        synchronized (this) {
            if (isClosed || isReconnecting) {
                return;
            }
            isReconnecting = true;
            executor = reconnectExecutor;
        }
        onConnectStatusCallback(ConnectStatus.CONNECTING);
        removeLoginHandlers();
        closeChannel();
        try {
            executor.execute(() -> {
                try {
                    if (!isFirst) {
                        sleep(getReconnectInterval());
                    }
                    while (!isClosed && !Thread.currentThread().isInterrupted()) {
                        if (eventListener != null && !eventListener.isNetworkAvailable()) {
                            Log.w(TAG, "resetConnect: 网络不可用，稍后重连");
                            sleep(getReconnectInterval());
                            continue;
                        }
                        if (connectServer()) {
                            break;
                        }
                        onConnectStatusCallback(ConnectStatus.FAILED);
                        sleep(getReconnectInterval());
                    }
                } finally {
                    if (!Thread.currentThread().isInterrupted()) {
                        isReconnecting = false;
                    }
                }
                // 连接在重连任务结束前又断开了（断开的通知被忽略），再次重连
                Channel ch = channel;
                if (!isClosed && !Thread.currentThread().isInterrupted() && (ch == null || !ch.isActive())) {
                    resetConnect(false);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "resetConnect: 已关闭，取消重连");
        }
    }

    /**
     * 依次连接每个服务器地址，握手成功后发送登录或重连握手消息
     */
    private boolean connectServer() {
        if (serverUrlList == null) {
            return false;
        }
        for (String url : serverUrlList) {
            if (isClosed) {
                return false;
            }
            try {
                if (connect(url)) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "connectServer: 连接失败 " + url + " " + e.getMessage());
            }
        }
        return false;
    }

    private boolean connect(String url) throws Exception {
        URI uri = URI.create(url);
        String scheme = uri.getScheme() == null ? "ws" : uri.getScheme();
        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        final boolean ssl = "wss".equalsIgnoreCase(scheme);
        final int port = uri.getPort() != -1 ? uri.getPort() : (ssl ? 443 : 80);
        final SslContext sslContext = ssl ? SslContextBuilder.forClient().build() : null;

        Log.i(TAG, "connect: 连接 IM 服务器 " + url);
        Bootstrap bootstrap = new Bootstrap()
                .group(loopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, getConnectTimeout())
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        if (sslContext != null) {
                            SslHandler sslHandler = sslContext.newHandler(ch.alloc(), host, port);
                            SSLParameters sslParameters = sslHandler.engine().getSSLParameters();
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            sslHandler.engine().setSSLParameters(sslParameters);
                            ch.pipeline().addLast("ssl", sslHandler);
                        }
                        ch.pipeline().addLast(new WebSocketChannelHandler(NettyTcpClient.this));
                    }
                });
        ChannelFuture connectFuture = bootstrap.connect(host, port).awaitUninterruptibly();
        if (!connectFuture.isSuccess()) {
            Log.e(TAG, "connect: 连接失败 " + url);
            return false;
        }
        Channel ch = connectFuture.channel();
        WebSocketClientHandler wsHandler = ch.pipeline().get(WebSocketClientHandler.class);
        if (wsHandler == null
                || !wsHandler.handshakeFuture().awaitUninterruptibly(getConnectTimeout())
                || !wsHandler.handshakeFuture().isSuccess()) {
            Log.e(TAG, "connect: WebSocket 握手失败 " + url);
            ch.close();
            return false;
        }
        if (isClosed || Thread.currentThread().isInterrupted()) {
            ch.close();
            return false;
        }
        channel = ch;
        addLoginHandlers(ch.pipeline());

        // 首次连接登录，之后重连时发送握手消息
        MessageProtobuf.Msg authMsg = loginTimeStamp > 0 ? eventListener.getHandshakeMsg() : eventListener.getLoginMsg();
        if (authMsg != null) {
            sendMsg(authMsg, false);
        }
        Log.i(TAG, "connect: 连接成功，等待登录应答 " + url);
        return true;
    }

    private void addLoginHandlers(ChannelPipeline pipeline) {
        if (pipeline.get(TCP_READ_HANDLER) == null) {
            return;
        }
        if (pipeline.get(LOGIN_AUTH_RESP_HANDLER) == null) {
            pipeline.addBefore(TCP_READ_HANDLER, LOGIN_AUTH_RESP_HANDLER, new LoginAuthRespHandler(this));
        }
        if (pipeline.get(RECONNECT_RESP_HANDLER) == null) {
            pipeline.addBefore(TCP_READ_HANDLER, RECONNECT_RESP_HANDLER, new ReConnectRespHandler(this));
        }
    }

    private void removeLoginHandlers() {
        Channel ch = channel;
        if (ch == null) {
            return;
        }
        removeHandler(ch.pipeline(), IDLE_STATE_HANDLER);
        removeHandler(ch.pipeline(), HEARTBEAT_HANDLER);
        removeHandler(ch.pipeline(), HEARTBEAT_RESP_HANDLER);
    }

    private void removeHandler(ChannelPipeline pipeline, String name) {
        try {
            if (pipeline.get(name) != null) {
                pipeline.remove(name);
            }
        } catch (Exception e) {
            Log.w(TAG, "removeHandler: " + name + " " + e.getMessage());
        }
    }

    /**
     * 登录（或重连）成功后加入心跳处理器；已经存在的先移除，按当前心跳间隔重新加入
     */
    public void addHeartbeatHandler() {
        Channel ch = channel;
        if (ch == null || !ch.isActive() || ch.pipeline().get(TCP_READ_HANDLER) == null) {
            return;
        }
        ChannelPipeline pipeline = ch.pipeline();
        removeHandler(pipeline, IDLE_STATE_HANDLER);
        removeHandler(pipeline, HEARTBEAT_HANDLER);
        int interval = getHeartbeatInterval();
        pipeline.addBefore(TCP_READ_HANDLER, IDLE_STATE_HANDLER,
                new IdleStateHandler(interval * 3L, interval, 0, TimeUnit.MILLISECONDS));
        pipeline.addBefore(TCP_READ_HANDLER, HEARTBEAT_HANDLER, new HeartbeatHandler(this));
        if (pipeline.get(HEARTBEAT_RESP_HANDLER) == null) {
            pipeline.addBefore(TCP_READ_HANDLER, HEARTBEAT_RESP_HANDLER, new HeartbeatRespHandler(this));
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (isClosed) {
                return;
            }
            isClosed = true;
        }
        Log.i(TAG, "close: 关闭 IM 连接");
        msgTimeoutTimerManager.clear();
        closeChannel();
        if (reconnectExecutor != null) {
            reconnectExecutor.shutdownNow();
            reconnectExecutor = null;
        }
        if (loopGroup != null) {
            loopGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
            loopGroup = null;
        }
        isReconnecting = false;
    }

    private void closeChannel() {
        Channel ch = channel;
        channel = null;
        if (ch != null) {
            try {
                ch.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public void sendMsg(MessageProtobuf.Msg msg) {
        sendMsg(msg, true);
    }

    /**
     * @param isJoinTimeoutManager 聊天和通知消息（类型 1、2）是否加入超时重发管理
     */
    public void sendMsg(MessageProtobuf.Msg msg, boolean isJoinTimeoutManager) {
        if (msg == null || msg.getHead() == null) {
            Log.w(TAG, "sendMsg: 消息为空");
            return;
        }
        int msgType = msg.getHead().getMsgType();
        if (isJoinTimeoutManager && (msgType == Constant.C2C_MESSAGE || msgType == Constant.NOTIFY_MESSAGE)) {
            // 在连接恢复前也先加入，超时后重发或者按失败处理
            msgTimeoutTimerManager.add(msg);
        }
        Channel ch = channel;
        if (ch == null || !ch.isActive()) {
            Log.w(TAG, "sendMsg: 连接不可用，消息暂不发送 msgType=" + msgType);
            return;
        }
        ch.writeAndFlush(msg);
    }

    @Override
    public void sendRealTimeMessage(MessageProtobuf.Msg msg, MessageSendListener listener) {
        Channel ch = channel;
        if (msg == null || ch == null || !ch.isActive()) {
            if (listener != null) {
                mainHandler.post(() -> listener.onMessageSendFail("连接不可用"));
            }
            return;
        }
        ch.writeAndFlush(msg).addListener(future -> {
            if (listener == null) {
                return;
            }
            if (future.isSuccess()) {
                mainHandler.post(listener::onMessageSendComplete);
            } else {
                String reason = future.cause() != null ? future.cause().getMessage() : "发送失败";
                mainHandler.post(() -> listener.onMessageSendFail(reason));
            }
        });
    }

    @Override
    public void setAppStatus(int appStatus) {
        int old = this.appStatus;
        this.appStatus = appStatus;
        Channel ch = channel;
        // 心跳间隔改变，已经在心跳的连接按新的间隔重新加入心跳处理器
        if (old != appStatus && ch != null && ch.pipeline().get(IDLE_STATE_HANDLER) != null) {
            ch.eventLoop().execute(this::addHeartbeatHandler);
        }
    }

    @Override
    public long getLoginTimeStamp() {
        return loginTimeStamp;
    }

    public void setLoginTimeStamp(long loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    @Override
    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
        msgDispatcher.setMessageListener(messageListener);
    }

    public MsgDispatcher getMsgDispatcher() {
        return msgDispatcher;
    }

    public MsgTimeoutTimerManager getMsgTimeoutTimerManager() {
        return msgTimeoutTimerManager;
    }

    public MessageProtobuf.Msg getHeartbeatMsg() {
        return eventListener == null ? null : eventListener.getHeartbeatMsg();
    }

    /**
     * 当前心跳间隔（毫秒），前台和后台不同
     */
    public int getHeartbeatInterval() {
        if (eventListener == null) {
            return DEFAULT_FOREGROUND_HEARTBEAT_INTERVAL;
        }
        if (appStatus == 0) {
            int interval = eventListener.getForegroundHeartbeatInterval();
            return interval > 0 ? interval * 1000 : DEFAULT_FOREGROUND_HEARTBEAT_INTERVAL;
        }
        int interval = eventListener.getBackgroundHeartbeatInterval();
        return interval > 0 ? interval * 1000 : DEFAULT_BACKGROUND_HEARTBEAT_INTERVAL;
    }

    public int getConnectTimeout() {
        int timeout = eventListener == null ? 0 : eventListener.getConnectTimeout();
        return timeout > 0 ? timeout : DEFAULT_CONNECT_TIMEOUT;
    }

    public int getReconnectInterval() {
        int interval = eventListener == null ? 0 : eventListener.getReconnectInterval();
        return interval > 0 ? interval : DEFAULT_RECONNECT_INTERVAL;
    }

    public int getResendCount() {
        int count = eventListener == null ? 0 : eventListener.getResendCount();
        return count > 0 ? count : DEFAULT_RESEND_COUNT;
    }

    public int getResendInterval() {
        int interval = eventListener == null ? 0 : eventListener.getResendInterval();
        return interval > 0 ? interval : DEFAULT_RESEND_INTERVAL;
    }

    /**
     * 登录成功（LoginAuthRespHandler）
     */
    public void onLoginSuccess() {
        onConnectStatusCallback(ConnectStatus.CONNECTED);
        if (connectListener != null) {
            mainHandler.post(() -> {
                // A login answered after close() (logout) is not reported.
                if (connectListener != null && !isClosed) {
                    connectListener.onImLoginSuccess();
                }
            });
        }
    }

    /**
     * 重连握手成功（ReConnectRespHandler）
     */
    public void onReConnectSuccess() {
        onConnectStatusCallback(ConnectStatus.CONNECTED);
        if (connectListener != null) {
            mainHandler.post(() -> {
                if (connectListener != null) {
                    connectListener.onReConnectSuccess();
                }
            });
        }
    }

    /**
     * 连接中断（TCPReadHandler）
     */
    public void onConnectInterruption() {
        if (isClosed) {
            return;
        }
        if (connectListener != null) {
            mainHandler.post(() -> {
                if (connectListener != null) {
                    connectListener.onConnectInterruption();
                }
            });
        }
    }

    private enum ConnectStatus {CONNECTING, CONNECTED, FAILED}

    private void onConnectStatusCallback(ConnectStatus status) {
        IMSConnectStatusCallback callback = connectStatusCallback;
        if (callback == null) {
            return;
        }
        switch (status) {
            case CONNECTING:
                callback.onConnecting();
                break;
            case CONNECTED:
                callback.onConnected();
                break;
            case FAILED:
                callback.onConnectFailed();
                break;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.ralneria.coolplay.im.core;

import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 消息发送超时管理：发出的消息在收到服务端的状态报告（类型 7）前保存在这里，
 * 超时后重发；重发次数用完后按发送失败处理（分发一个本地的失败状态报告）。
 */
public class MsgTimeoutTimerManager {

    private static final String TAG = "MsgTimeoutTimerManager";

    private final NettyTcpClient imsClient;
    private final Map<String, MsgTimeoutTimer> timerMap = new ConcurrentHashMap<>();
    private final ScheduledExecutorService scheduler;

    public MsgTimeoutTimerManager(NettyTcpClient imsClient) {
        this.imsClient = imsClient;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "im-msg-timeout");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * 添加消息到超时管理；同一 id 只添加一次
     */
    public void add(MessageProtobuf.Msg msg) {
        if (msg == null || msg.getHead() == null) {
            return;
        }
        String msgId = msg.getHead().getMsgId();
        if (TextUtils.isEmpty(msgId) || timerMap.containsKey(msgId)) {
            return;
        }
        MsgTimeoutTimer timer = new MsgTimeoutTimer(msg);
        timerMap.put(msgId, timer);
        timer.schedule();
    }

    /**
     * 收到服务端的成功状态报告，不再重发
     */
    public void remove(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        MsgTimeoutTimer timer = timerMap.remove(msgId);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 连接（重新）建立并登录后，立即重发所有还没有收到状态报告的消息，重发计数清零
     */
    public synchronized void onResetConnected() {
        for (MsgTimeoutTimer timer : timerMap.values()) {
            timer.currentResendCount = 0;
            timer.cancel();
            imsClient.sendMsg(timer.msg, false);
            timer.schedule();
        }
    }

    /**
     * 关闭客户端时清空
     */
    public void clear() {
        for (MsgTimeoutTimer timer : timerMap.values()) {
            timer.cancel();
        }
        timerMap.clear();
    }

    private class MsgTimeoutTimer implements Runnable {
        private final MessageProtobuf.Msg msg;
        private int currentResendCount;
        private ScheduledFuture<?> future;
        private int generation;

        MsgTimeoutTimer(MessageProtobuf.Msg msg) {
            this.msg = msg;
        }

        void schedule() {
            final int gen = ++generation;
            future = scheduler.schedule(() -> {
                synchronized (MsgTimeoutTimerManager.this) {
                    if (gen == generation) {
                        run();
                    }
                }
            }, imsClient.getResendInterval(), TimeUnit.MILLISECONDS);
        }

        void cancel() {
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            String msgId = msg.getHead().getMsgId();
            if (imsClient.isClosed()) {
                timerMap.remove(msgId);
                return;
            }
            if (timerMap.get(msgId) != this) {
                return;
            }
            currentResendCount++;
            if (currentResendCount > imsClient.getResendCount()) {
                // 重发次数用完，按发送失败处理
                Log.w(TAG, "消息发送超时，按失败处理 msgId:" + msgId);
                timerMap.remove(msgId);
                MessageProtobuf.Head head = MessageProtobuf.Head.newBuilder()
                        .setMsgId(msgId)
                        .setMsgType(Constant.IM_TYPE_SEND_ACK)
                        .setStatusReport(0)
                        .setTimestamp(System.currentTimeMillis())
                        .build();
                imsClient.getMsgDispatcher().receivedMsg(MessageProtobuf.Msg.newBuilder().setHead(head).build());
                return;
            }
            Log.d(TAG, "消息发送超时，第" + currentResendCount + "次重发 msgId:" + msgId);
            imsClient.sendMsg(msg, false);
            schedule();
        }
    }
}

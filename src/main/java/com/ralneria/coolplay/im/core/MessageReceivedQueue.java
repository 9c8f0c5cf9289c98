/*
 * Records received message IDs with the time they were stored, so a new message can be checked for
 * being a duplicate. A Timer started by startTask purges IDs older than ten minutes every five
 * minutes. addInQueue stores an ID and isRepeatMessage checks it. The map is static, so stored IDs
 * survive stop and a later startTask. No purge happens until startTask has been called.
 */
package com.ralneria.coolplay.im.core;

import android.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Description:消息接收管理器
 * 用于判断接收到的新消息是否是重复消息
 * 单例模式
 */
public class MessageReceivedQueue {

    private static final String TAG = "MessageReceivedQueue";

    private static MessageReceivedQueue instance;

    /**
     * Maps message ID to its last stored time in milliseconds; the concurrent map lets the Timer
     * thread remove entries while other threads add and query.
     */
    private static ConcurrentMap<String, Long> recievedMessages = new ConcurrentHashMap<>();

    // 定时任务执行间隔
    private int CHECH_INTERVAL = 1 * 5 * 60 * 1000;// 5分钟

    // 允许暂存的最大时间
    private int MESSAGES_VALID_TIME = 1000 * 60 * 10;// 10分钟


    /**
     * 定时器
     */
    private Timer timer = null;

    // 正在执行
    private boolean excuting = false;

    public static MessageReceivedQueue getInstance() {
        if (instance == null)
            instance = new MessageReceivedQueue();

        return instance;
    }

    /**
     * 定时清除已接受的消息
     */
    private void clearReceivedMessageTask() {
        // A purge in progress causes a concurrent call to skip its pass.
        if (!excuting) {
            excuting = true;
            Log.d(TAG, "clearReceivedMessageTask: 暂存处理线程正在运行中，当前长度" + recievedMessages.size());
            for (Map.Entry<String, Long> entry : recievedMessages.entrySet()) {
                String messageId = entry.getKey();
                long tiemstamp = entry.getValue();
                // An ID stored at the moment the timer started survives the five-minute check and
                // is removed at the ten-minute check, since its age then equals
                // MESSAGES_VALID_TIME.
                if (System.currentTimeMillis() - tiemstamp >= MESSAGES_VALID_TIME) {
                    Log.d(TAG, "clearReceivedMessageTask:超过最大存活时间，清除掉  messageId: " + messageId);
                    // Removing while iterating is allowed here because ConcurrentHashMap iterators
                    // are weakly consistent and do not throw ConcurrentModificationException.
                    recievedMessages.remove(messageId);
                }
            }
        }
        excuting = false;
    }


    /**
     * 启动消息暂存管理线程
     */
    public void startTask() {
        // Cancels any earlier timer first, so repeated calls leave only one timer purging.
        stop();
        //重启时 刷新已暂存消息的时间戳
        if (recievedMessages != null && recievedMessages.size() > 0) {
            for (String messageId : recievedMessages.keySet()) {
                // Re-storing each kept ID stamps it with the current time, giving it a fresh
                // ten-minute window after a restart.
                addInQueue(messageId);
            }
        }
        timer = new Timer();
        // The first purge runs one interval after start, then repeats every CHECH_INTERVAL
        // milliseconds.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                clearReceivedMessageTask();
            }
        }, CHECH_INTERVAL, CHECH_INTERVAL);
    }

    /**
     * 关闭消息暂存管理线程
     */
    public void stop() {
        if (timer != null) {
            try {
                timer.cancel();
            } finally {
                timer = null;
            }
        }
    }

    /**
     * @param messageId 将messageId放入暂存列表
     */
    public void addInQueue(String messageId) {
        if (messageId != null) {
            // Storing an existing ID overwrites its time and extends its life; null IDs are
            // ignored.
            recievedMessages.put(messageId, System.currentTimeMillis());
        }

    }


    public boolean isRepeatMessage(String messageId) {
        // A null ID is never reported as a repeat.
        return messageId != null && recievedMessages.containsKey(messageId);
    }

    public int size() {
        return recievedMessages.size();
    }
}

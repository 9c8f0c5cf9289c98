/*
 * Hands incoming offline message lists and live protobuf messages to the registered
 * MessageListener. Each delivery is posted to a Handler on the main looper, so listener code runs
 * on the Android UI thread. Messages that arrive while no listener is set are dropped, not queued.
 */
package com.ralneria.coolplay.im.core;

import android.os.Handler;
import android.os.Looper;

import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.listener.MessageListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.util.List;

/**
 * Description:消息分发类
 */
public class MsgDispatcher {
    private MessageListener mMessageListener;
    /**
     * Bound to the main looper, so each posted delivery runs on the UI thread whichever thread
     * calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 设置消息监听器，消息在主线程中分发给它
     */
    public void setMessageListener(MessageListener listener) {
        this.mMessageListener = listener;
    }

    /**
     * 分发离线消息
     *
     * @param messageList 消息队列
     */
    public void receivedOffLineMsg(final List<Message> messageList) {
        if (mMessageListener == null)
            return;
        // The list reference itself is passed, so changes the caller makes before the Runnable
        // runs are visible to the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mMessageListener.dispatchOffLineMsg(messageList);
            }
        });
    }

    /**
     * 接收实时消息
     *
     * @param msg protobuf消息
     */
    public void receivedMsg(final MessageProtobuf.Msg msg) {
        if (mMessageListener == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                mMessageListener.dispatchMsg(msg);
            }
        });
    }


    public void onLoginFail(MessageProtobuf.Msg msg) {

    }
}

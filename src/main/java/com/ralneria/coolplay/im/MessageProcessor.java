/*
 * Process-wide singleton that moves sending onto a background thread through CThreadPoolExecutor
 * and hands protobuf messages built by MessageBuilder to IMSClientBootstrap. Both sendMsg variants
 * are fire-and-forget; one takes the head type from the message and the other from a parameter.
 * sendRealTimeMessage reports its outcome through a MessageSendListener, either from the client
 * or, when the connection is not active, as a failure posted to the main thread.
 */
package com.ralneria.coolplay.im;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.interf.MessageSendListener;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

public class MessageProcessor {

    private static final String TAG = MessageProcessor.class.getSimpleName();

    private MessageProcessor() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class MessageProcessorInstance {
        private static final MessageProcessor INSTANCE = new MessageProcessor();
    }

    public static MessageProcessor getInstance() {
        return MessageProcessorInstance.INSTANCE;
    }

    /**
     * 接收消息
     *
     * @param message 消息实体
     */
    public void receiveMsg(final Message message) {
        CThreadPoolExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * 发送消息
     *
     * @param message 消息实体
     */
    public void sendMsg(final Message message) {

        CThreadPoolExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The head type is the message's own type.
                MessageProtobuf.Msg.Builder msgBuilder = MessageBuilder.getProtoBufMessageBuilderByAppMessage(message, message.getType());
                IMSClientBootstrap.getInstance().sendMessage(msgBuilder.build());
            }
        });

    }


    /**
     * 发送消息
     *
     * @param message     消息实体
     * @param messageType 消息类型
     */
    public void sendMsg(final Message message, final int messageType) {

        CThreadPoolExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The explicit type replaces the message's type only in the head; the JSON body
                // still carries the message's own type.
                MessageProtobuf.Msg.Builder msgBuilder = MessageBuilder.getProtoBufMessageBuilderByAppMessage(message, messageType);
                IMSClientBootstrap.getInstance().sendMessage(msgBuilder.build());
            }
        });

    }

    /**
     * 为了调用的时候使用的方便,封装的接口
     *
     * @param message  message
     * @param listener 回调函数
     */
    public void sendRealTimeMessage(final Message message, final MessageSendListener listener) {
        // The listener must be non-null: it is either passed to the client or called directly on
        // failure.
        CThreadPoolExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // When the connection is inactive the send is failed on the main thread, as the
                // client reports its own results.
                if (IMSClientBootstrap.getInstance().isActive()) {
                    MessageProtobuf.Msg.Builder msgBuilder = MessageBuilder.getProtoBufMessageBuilderByAppMessage(message, message.getType());
                    IMSClientBootstrap.getInstance().sendRealTimeMessage(msgBuilder.build(), listener);
                } else {
                    Log.e(TAG, "发送消息失败");
                    // The failure code passed to the listener is the fixed text shown here, not a
                    // code from the client.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onMessageSendFail("连接不可用"));
                }
            }
        });

    }
}

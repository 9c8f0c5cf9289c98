package com.ralneria.coolplay.im.interf;

/**
 * Reports the outcome of one send. A failure carries a text description.
 */
public interface MessageSendListener {

    /**
     * 消息发送成功
     */
    void onMessageSendComplete();

    /**
     * 消息发送失败
     * @param msg 信息
     */
    void onMessageSendFail(String msg);
}

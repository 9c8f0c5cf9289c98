/*
 * Callbacks a host implements to mark a message read and to handle long presses.
 */
package com.ralneria.coolplay.adapter;

import com.ralneria.coolplay.domain.Message;

public interface NotifyMessageInteractionListener {
    /*
    改变消息的状态
     */
    void onMessageRead(int position);

    /**
     * 长按动作
     */
    void onItemLongClick(Message message);
}

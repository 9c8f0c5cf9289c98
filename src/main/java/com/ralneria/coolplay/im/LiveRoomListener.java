/*
 * Callback contract for a live room: one method each for received chat, room push and barrage
 * messages, and for a user joining, quitting or being removed. Each method receives the triggering
 * Message.
 */
package com.ralneria.coolplay.im;

import com.ralneria.coolplay.domain.Message;

public interface LiveRoomListener {
    /**
     * 收到聊天消息时回调
     */
    void onReceivedChatMessage(Message message);

    /**
     * 收到直播间推送消息时回调  收到推送消息
     */
    void onReceivedLiveRoomPushMessage(Message message);

    /**
     * 收到弹幕消息
     */
    void onReceivedBarrageMessage(Message message);

    /**
     * 用户被移出频道时回调
     */
    void onUserRemove(Message message);

    /**
     * 用户加入频道时回调
     */
    void onUserJoin(Message message);

    /**
     * 用户退出频道时回调
     */
    void onUserQuit(Message message);
}

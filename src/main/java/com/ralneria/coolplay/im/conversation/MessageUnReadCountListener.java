package com.ralneria.coolplay.im.conversation;

/**
 * Told by each conversation how its unread count moves, so the holder (SocketClient,
 * IMSClientBootstrap) can keep the total for the badge.
 */
public interface MessageUnReadCountListener {

    /**
     * 未读数增加
     *
     * @param count 增加的数量
     */
    void onReadCountAdd(int count);

    /**
     * 未读数减少
     *
     * @param count 减少的数量
     */
    void onReadCountReduce(int count);
}

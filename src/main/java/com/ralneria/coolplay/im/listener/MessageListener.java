/*
 * Receives messages for dispatch: single protobuf messages as they arrive, and lists of offline
 * messages as domain objects.
 */
package com.ralneria.coolplay.im.listener;

import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;

import java.util.List;

public interface MessageListener {

    /**
     * 分发收到的消息
     */
    void dispatchMsg(MessageProtobuf.Msg message);

    /**
     *
     * @param msg 离线消息
     */
    void dispatchOffLineMsg(List<Message> msg);
}

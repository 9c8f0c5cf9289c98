/*
 * Contract for sending, persisting, querying and notifying about chat messages, implemented in the
 * shown code by MessageHandlerImpl on a local database.
 */
package com.ralneria.coolplay.im;

import com.ralneria.coolplay.domain.Message;

import java.util.List;

public interface MessageHandler {

    /**
     * 发送消息，由背后的实现类进行分发
     *
     * @param message 消息
     */
    void sendMessage(Message message);

    /**
     * In MessageHandlerImpl the read ack goes out through the same stripped-clone path as a normal
     * message.
     */
    void sendMessageReadAck(Message message);

    void setLocalMessageRead(String messageId);

    void setMessageReadByConversationId(String conversationId);

    void setMessageSendState(Message message);

    void saveMessage(Message message);

    void updateMessage(Message message);

    void saveMessage(List<Message> message);

    boolean deleteMessage(Message message);

    boolean deleteMessage(List<Message> message);

    void deleteMessage(String messageId);

    boolean deleteAllMessage(String conversationId);

    int queryMessageSizeByConversationId(String conversationId);

    int queryUnreadCount(String conversationId);

    /**
     * 查询更多消息记录
     */
    List<Message> loadMoreMessage(int offset, int totalSize, String conversationId);

    Message loadLastMessage(String conversationId);

    List<Message> loadSentFailOrSendingMessageList();

    void vibrateAndPlayTone();


}

package com.selrobex.starrtcsdk.core.im.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the messages the SDK sends. Every message gets the next local msgIndex and the current
 * time.
 */
public class StarIMMessageBuilder {

    private static final AtomicInteger msgIndex = new AtomicInteger(0);

    private static XHIMMessage build(String type, String fromId, String targetId, String content, int code) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = type;
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.contentData = content;
        msg.code = code;
        msg.time = System.currentTimeMillis();
        msg.msgIndex = msgIndex.incrementAndGet();
        return msg;
    }

    public static XHIMMessage buildC2CMessage(String fromId, String targetId, String content) {
        return build(XHIMMessage.TYPE_C2C, fromId, targetId, content, 0);
    }

    /**
     * The chatroom is the one the socket has joined, so no target is set. type is the app's own
     * message type and travels as the code.
     */
    public static XHIMMessage buildChatroomMessage(String fromId, String content, int type) {
        return build(XHIMMessage.TYPE_CHATROOM, fromId, null, content, type);
    }

    public static XHIMMessage buildChatroomPrivateMessage(String fromId, String toToken, String content) {
        return build(XHIMMessage.TYPE_CHATROOM_PRIVATE, fromId, toToken, content, 0);
    }

    /**
     * @param atList   comma-separated user ids the message mentions
     * @param groupId  the group the message goes to
     */
    public static XHIMMessage buildGroupMessage(String fromId, String atList, String groupId, String content) {
        XHIMMessage msg = build(XHIMMessage.TYPE_GROUP, fromId, groupId, content, 0);
        msg.atList = atList;
        return msg;
    }

    /**
     * Call control message relayed by the server. data (e.g. the call's schedule info) travels as
     * its text form, and no data gives an empty content.
     */
    public static XHIMMessage buildVoipMessage(String fromId, String targetId, int code, Object data) {
        return build(XHIMMessage.TYPE_VOIP, fromId, targetId, data == null ? "" : data.toString(), code);
    }

    /**
     * Call control message for the direct (P2P) link.
     */
    public static XHIMMessage buildVoipP2PMessage(String fromId, String targetId, int code, Object data) {
        return build(XHIMMessage.TYPE_VOIP_P2P, fromId, targetId, data == null ? "" : data.toString(), code);
    }
}

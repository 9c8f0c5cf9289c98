/*
 * Static helpers that turn app messages and receipts into protobuf Msg objects for the IM client.
 * An app message becomes a head carrying the given type, its ids and a timestamp, plus a body
 * holding the whole Message serialized to JSON with fastjson. The two receipt builders produce
 * head-only messages with a fresh random UUID as id and the current time. Each receipt builder
 * returns null for an empty input, so callers must check the result.
 */
package com.ralneria.coolplay.im;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.protobuf.MessageProtobuf;
import com.ralneria.coolplay.utils.StringUtil;

import java.util.UUID;

public class MessageBuilder {

    /**
     * Returns the unbuilt builder; callers call build(). The head type comes from msgType, not
     * message.getType(), so the two can differ. Id fields are set only when non-empty, otherwise
     * the protobuf default is kept.
     */
    public static MessageProtobuf.Msg.Builder getProtoBufMessageBuilderByAppMessage(Message message, int msgType) {
        MessageProtobuf.Msg.Builder msgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        headBuilder.setMsgType(msgType);
        if (!StringUtil.isEmpty(message.getId())) {
            headBuilder.setMsgId(message.getId());
        }
        if (!StringUtil.isEmpty(message.getFromId())) {
            headBuilder.setFromId(message.getFromId());
        }
        if (!StringUtil.isEmpty(message.getToId())) {
            headBuilder.setToId(message.getToId());
        }

        if (message.getCreated() != null) {
            // The timestamp is the creation time in epoch milliseconds; a message without a
            // creation date gets no timestamp.
            headBuilder.setTimestamp(message.getCreated().getTime());
        }
        // The body holds every field that fastjson serializes, so local-only fields are sent
        // unless the caller clears them first, as cloneAndSendMessage does.
        msgBuilder.setBody(JSONObject.toJSONString(message));
        msgBuilder.setHead(headBuilder);
        return msgBuilder;
    }


    /**
     * Receipt for one received message: its own id is new, and the id of the message being
     * acknowledged goes into the extend field.
     */
    public static MessageProtobuf.Msg buildReceivedReportMsg(String msgId) {
        if (StringUtil.isEmpty(msgId)) {
            return null;
        }
        MessageProtobuf.Msg.Builder msgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        headBuilder.setMsgId(UUID.randomUUID().toString());
        //消息接收回执
        headBuilder.setMsgType(Constant.IM_TYPE_RECEIVED_ACK);
        headBuilder.setTimestamp(System.currentTimeMillis());
        headBuilder.setExtend(msgId);
        msgBuilder.setHead(headBuilder.build());
        return msgBuilder.build();
    }

    /**
     * Offline receipt that identifies the sender through fromId rather than a message id; an empty
     * sender gives null.
     */
    public static MessageProtobuf.Msg buildOffLineReceivedReportMsg(String fromId) {
        if (StringUtil.isEmpty(fromId)) {
            return null;
        }
        MessageProtobuf.Msg.Builder msgBuilder = MessageProtobuf.Msg.newBuilder();
        MessageProtobuf.Head.Builder headBuilder = MessageProtobuf.Head.newBuilder();
        headBuilder.setMsgId(UUID.randomUUID().toString());
        //离线消息接收回执
        headBuilder.setMsgType(Constant.IM_TYPE_OFF_LINE_RECEIVED_ACK);
        headBuilder.setTimestamp(System.currentTimeMillis());
        headBuilder.setFromId(fromId);
        msgBuilder.setHead(headBuilder.build());
        return msgBuilder.build();
    }
}

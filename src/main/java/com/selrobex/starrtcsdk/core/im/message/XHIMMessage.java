package com.selrobex.starrtcsdk.core.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK message: a chat message (one-to-one, group, chatroom) or a call control message, where
 * code carries the control code (1000 video call, 1100 audio call, 1001 cancel, 1002 refuse,
 * 1003 busy, 1004 accept) and contentData the call data.
 */
public class XHIMMessage {

    public static final String TYPE_C2C = "c2c";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_CHATROOM = "chatroom";
    public static final String TYPE_CHATROOM_PRIVATE = "chatroomPrivate";
    public static final String TYPE_VOIP = "voip";
    public static final String TYPE_VOIP_P2P = "voipP2P";

    public String type;
    public String fromId;
    /**
     * User id, group id or chatroom member token the message goes to.
     */
    public String targetId;
    /**
     * Comma-separated user ids a group message mentions.
     */
    public String atList;
    public String contentData;
    public int code;
    public long time;
    /**
     * Local sequence number, reported back by the send success and failure events.
     */
    public int msgIndex;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("fromId", fromId);
            json.put("targetId", targetId);
            json.put("atList", atList);
            json.put("contentData", contentData);
            json.put("code", code);
            json.put("time", time);
            json.put("msgIndex", msgIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads a message written by toJson. Missing fields stay null or 0.
     */
    public static XHIMMessage fromJson(JSONObject json) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = json.optString("type", null);
        msg.fromId = json.optString("fromId", null);
        msg.targetId = json.optString("targetId", null);
        msg.atList = json.optString("atList", null);
        msg.contentData = json.optString("contentData", null);
        msg.code = json.optInt("code", 0);
        msg.time = json.optLong("time", 0L);
        msg.msgIndex = json.optInt("msgIndex", 0);
        return msg;
    }

    @Override
    public String toString() {
        return toJson();
    }
}

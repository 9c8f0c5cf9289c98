package com.selrobex.starrtcsdk.core.im.callback;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * What the socket layer reports to the SDK core: named events with a payload, and incoming
 * messages by channel.
 */
public interface IStarSocketCallback {

    void onError(int code);

    /**
     * @param type event name, e.g. "SOCK_AGENT_LOGIN_SUCCESS" or "STAR_EVENT_VOIP_CALLING_OK"
     * @param data payload; its type depends on the event (String, Integer, JSONObject, JSONArray,
     *             StarScheduleInfo, XHIMMessage or null)
     */
    void onSocketEvent(String type, Object data);

    /**
     * Call control message (codes 1000..1100) relayed by the server.
     */
    void onControlMessage(XHIMMessage msg);

    /**
     * Call control message that came over the direct (P2P) link.
     */
    void onP2PControlMessage(XHIMMessage msg);

    void onC2CMessage(XHIMMessage msg);

    void onSystemMessage(XHIMMessage msg);

    void onGroupMessage(XHIMMessage msg);
}

/*
 * Turns one socket event into calls on the listeners and callbacks held by the object that
 * callback.outer() returns; each instance carries one event name and its payload and does its work
 * in run(). One-shot request callbacks are handled first: the matching callback is invoked, its
 * field is cleared, and run() ends there. Any other event then passes through a chain of
 * independent blocks, one per listener group, so a single event such as
 * STARVIDEO_EVENT_VIDEO_RESIZE can act in more than one block. Along the way it changes state
 * shared on that outer object: the VoIP alive timer, player video sizes, live stream maps, call
 * flags and the online flag. The payload's runtime type depends on the event and is cast without
 * checks: String, Integer, JSONObject, JSONArray, byte-array-bearing JSONObject, StarScheduleInfo
 * or XHIMMessage.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one event and routes it when run. All listener state it reads or writes lives on
 * callback.outer(), not on this object, so every dispatcher built from the same callback shares
 * that state.
 */
class SocketEventDispatcher implements Runnable {
    /**
     * Gives access to the outer core object through outer(), and also owns the alive timer and
     * task that the VoIP calling branches cancel and replace.
     */
    final SelroBexCore.StarSocketCallback callback;
    /**
     * Socket event name, compared with exact string matches in every switch and equals check
     * below; an unknown name falls through every block and does nothing.
     */
    final String eventName;
    /**
     * Event data whose expected type is fixed by eventName; each branch casts it to the type that
     * event carries.
     */
    final Object payload;

    /**
     * Only stores the three values; nothing is dispatched until run() is called.
     */
    SocketEventDispatcher(SelroBexCore.StarSocketCallback callback, String eventName, Object payload) {
        this.callback = callback;
        this.eventName = eventName;
        this.payload = payload;
    }

    /**
     * Routes eventName in a fixed order: one-shot callbacks, C2C, group, VoIP, P2P, live,
     * loopback/preview resize, echo, chatroom, then user status. Each later block runs only if its
     * listener field is non-null, and blocks do not stop one another except the first switch,
     * which returns.
     */
    @Override
    public void run() {
        // Each case here is a request/response pair: the pending callback is called at most once
        // and then set to null, so a repeated response for the same request finds no callback and
        // is ignored.
        switch (this.eventName) {
            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                if (this.callback.outer().aliveUserNumCallback != null) {
                    this.callback.outer().aliveUserNumCallback.success(this.payload);
                }
                // Cleared even when it was already null, so the next request must set a fresh
                // callback before its response arrives.
                this.callback.outer().aliveUserNumCallback = null;
                return;
            case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                if (this.callback.outer().aliveUserListCallback != null) {
                    // toString() is used here rather than a String cast, so any payload type
                    // yields a message text.
                    this.callback.outer().aliveUserListCallback.failed(this.payload.toString());
                }
                this.callback.outer().aliveUserListCallback = null;
                return;
            case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                if (this.callback.outer().aliveUserListCallback != null) {
                    this.callback.outer().aliveUserListCallback.success(this.payload);
                }
                this.callback.outer().aliveUserListCallback = null;
                return;
            // The payload is a JSON string with comma-separated lists; only userDefineDataList
            // reaches the callback.
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                if (this.callback.outer().queryListCallback != null) {
                    try {
                        JSONObject json = new JSONObject((String) this.payload);
                        // read only so that a missing field fails the query
                        json.getString("roomIdList").split(",");
                        json.getString("creatorList").split(",");
                        // For example a value of "a,b,c" gives the array {"a","b","c"}; a value
                        // with no comma gives a one-element array.
                        String[] userDefineData = json.getString("userDefineDataList").split(",");
                        this.callback.outer().queryListCallback.success(userDefineData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.callback.outer().queryListCallback.failed(e.getMessage());
                    }
                }
                // Reset after either outcome, so success() or failed() is delivered once per
                // query.
                this.callback.outer().queryListCallback = null;
                return;
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                if (this.callback.outer().queryListCallback != null) {
                    this.callback.outer().queryListCallback.failed((String) this.payload);
                }
                this.callback.outer().queryListCallback = null;
                return;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                if (this.callback.outer().saveListCallback != null) {
                    this.callback.outer().saveListCallback.success(this.payload);
                }
                this.callback.outer().saveListCallback = null;
                return;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                if (this.callback.outer().saveListCallback != null) {
                    this.callback.outer().saveListCallback.failed((String) this.payload);
                }
                this.callback.outer().saveListCallback = null;
                return;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                if (this.callback.outer().deleteListCallback != null) {
                    this.callback.outer().deleteListCallback.success(this.payload);
                }
                this.callback.outer().deleteListCallback = null;
                return;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                if (this.callback.outer().deleteListCallback != null) {
                    this.callback.outer().deleteListCallback.failed((String) this.payload);
                }
                this.callback.outer().deleteListCallback = null;
                return;
        }
        // Reached by every event the first switch did not handle; only the two send-result names
        // act, each unboxing an Integer payload.
        if (this.callback.outer().c2cListener != null) {
            if (this.eventName.equals("SOCK_SEND_MSG_SUCESS")) {
                this.callback.outer().c2cListener.onSendMessageSuccess(((Integer) this.payload).intValue());
            } else if (this.eventName.equals("SOCK_SEND_MSG_FAILED")) {
                this.callback.outer().c2cListener.onSendMessageFailed(((Integer) this.payload).intValue());
            }
        }
        // Success cases pass the payload String through unchanged, while most failure cases first
        // map it with StarErrorCode.getErrorCode; the query-list failure passes the raw String.
        if (this.callback.outer().groupListener != null) {
            switch (this.eventName) {
                case "SOCK_CREATE_GROUP_SUCCESS":
                    this.callback.outer().groupListener.onCreateGroupSuccess((String) this.payload);
                    break;
                case "SOCK_CREATE_GROUP_FAILED":
                    this.callback.outer().groupListener.onCreateGroupFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case "SOCK_SET_PUSH_MODE_SUCCESS":
                    this.callback.outer().groupListener.onSetPushModeSuccess((String) this.payload);
                    break;
                case "SOCK_SET_PUSH_MODE_FAILED":
                    this.callback.outer().groupListener.onSetPushModeFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                    this.callback.outer().groupListener.onAddUserSuccess((String) this.payload);
                    break;
                case "SOCK_ADDUSER_TO_GROUP_FAILED":
                    this.callback.outer().groupListener.onAddUserFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                    this.callback.outer().groupListener.onRemoveUserSuccess((String) this.payload);
                    break;
                case "SOCK_DELUSER_TO_GROUP_FAILED":
                    this.callback.outer().groupListener.onRemoveUserFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case "SOCK_DELETE_GROUP_SUCCESS":
                    this.callback.outer().groupListener.onDeleteGroupSuccess((String) this.payload);
                    break;
                case "SOCK_DELETE_GROUP_FAILED":
                    this.callback.outer().groupListener.onDeleteGroupFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case "SOCK_SEND_GROUP_MSG_SUCESS":
                    this.callback.outer().groupListener.onSendGroupMessageSuccess(((Integer) this.payload).intValue());
                    break;
                case "SOCK_SEND_GROUP_MSG_FAILED":
                    this.callback.outer().groupListener.onSendGroupMessageFailed(((Integer) this.payload).intValue());
                    break;
                case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                    // The payload is already a parsed JSONArray here, and a JSONObject for the
                    // member-list query below; no parsing happens in this class.
                    this.callback.outer().groupListener.onQueryGroupListSuccess((JSONArray) this.payload);
                    break;
                case "SOCK_QUERY_GROUP_LIST_FAILED":
                    this.callback.outer().groupListener.onQueryGroupListFailed((String) this.payload);
                    break;
                case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                    this.callback.outer().groupListener.onQueryGroupMemberListSuccess((JSONObject) this.payload);
                    break;
                case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                    this.callback.outer().groupListener.onQueryGroupMemberListFailed((String) this.payload);
                    break;
                default:
                    break;
            }
        }
        // The event name is first mapped to a small integer, then a second switch acts on that
        // integer; -1 means the name is not a VoIP event and nothing happens.
        if (this.callback.outer().voipListener != null) {
            int voipEvent;
            switch (this.eventName) {
                case "STAR_EVENT_VOIP_SCHEDULE_OK":
                    voipEvent = 0;
                    break;
                case "STAR_EVENT_VOIP_CALLING_ACK":
                    voipEvent = 1;
                    break;
                case "STAR_EVENT_VOIP_CALLING_FAIL":
                    voipEvent = 2;
                    break;
                case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                    voipEvent = 3;
                    break;
                case "STAR_EVENT_VOIP_CALLING_OK":
                    voipEvent = 4;
                    break;
                case "STAR_EVENT_VOIP_RESPONSE_OK":
                    voipEvent = 5;
                    break;
                case "STARVIDEO_EVENT_VIDEO_RESIZE":
                    voipEvent = 6;
                    break;
                case "STAR_EVENT_VOIP_ERROR":
                    voipEvent = 7;
                    break;
                case "STAR_EVENT_VOIP_STOP_OK":
                    voipEvent = 8;
                    break;
                case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                    voipEvent = 9;
                    break;
                case "STAR_EVENT_VOIP_TRANS_STATE":
                    voipEvent = 10;
                    break;
                default:
                    voipEvent = -1;
                    break;
            }
            switch (voipEvent) {
                // Stores the schedule result on the outer object first, so later code can read
                // scheduleInfo, then builds the VoIP server config from its type, server and port.
                case 0: {
                    this.callback.outer().scheduleInfo = (StarScheduleInfo) this.payload;
                    JSONObject config = new JSONObject();
                    try {
                        config.put("VoIP_protocal_type", this.callback.outer().scheduleInfo.scheduleType);
                        config.put("VoIP_server_IP", this.callback.outer().scheduleInfo.scheduleServer);
                        config.put("VoIP_server_Port", this.callback.outer().scheduleInfo.schedulePort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The VoIP creation work runs on a new thread, so run() returns without
                    // waiting for it.
                    new Thread(new CreateVoipTask(this, config)).start();
                    break;
                }
                // The old timer is cancelled before a new one is made, so at most one alive loop
                // runs per callback; the new task fires at once and then every 3000 ms until a
                // later event cancels it.
                case 1:
                    this.callback.cancelAliveTimer();
                    this.callback.aliveTimer = new Timer();
                    this.callback.aliveTask = new DispatcherCallRequestTask(this);
                    this.callback.aliveTimer.schedule(this.callback.aliveTask, 0L, 3000L);
                    break;
                // Calling failed, calling OK, error and stop all end the alive loop before telling
                // the listener; response events do not touch it.
                case 2:
                    this.callback.cancelAliveTimer();
                    this.callback.outer().voipListener.onCallingFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                case 3:
                    this.callback.outer().voipListener.onResponseFailed(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                // The listener hears onCallingOk before the pusher starts and the stream is
                // synced; if there is no voipPusher, only the listener is called.
                case 4:
                    this.callback.cancelAliveTimer();
                    this.callback.outer().voipListener.onCallingOk((String) this.payload);
                    if (this.callback.outer().voipPusher != null) {
                        this.callback.outer().voipPusher.start();
                        this.callback.outer().socket.syncStream();
                        break;
                    }
                    break;
                // Same order as calling OK, but the alive timer is left running here.
                case 5:
                    this.callback.outer().voipListener.onResponseOk((String) this.payload);
                    if (this.callback.outer().voipPusher != null) {
                        this.callback.outer().voipPusher.start();
                        this.callback.outer().socket.syncStream();
                        break;
                    }
                    break;
                // Reads oId, upId and size from the payload. When upId is the local user, isBig
                // selects bigPlayers or smallPlayers; otherwise farPlayers is used. A missing map
                // entry or a null player leaves sizes unchanged.
                case 6:
                    try {
                        int oId = ((JSONObject) this.payload).getInt("oId");
                        int upId = ((JSONObject) this.payload).getInt("upId");
                        int videoWidth = ((JSONObject) this.payload).getInt("videoWidth");
                        int videoHeight = ((JSONObject) this.payload).getInt("videoHeight");
                        // For example upId equal to getLocalUserId() with isBig false and oId 3
                        // resizes smallPlayers' entry for key 3 only.
                        if (upId == this.callback.outer().getLocalUserId()) {
                            if (!((JSONObject) this.payload).getBoolean("isBig")) {
                                if (this.callback.outer().smallPlayers.containsKey(oId) && this.callback.outer().smallPlayers.get(oId) != null) {
                                    ((StarPlayer) this.callback.outer().smallPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                                }
                                break;
                            }
                            if (this.callback.outer().bigPlayers.containsKey(oId) && this.callback.outer().bigPlayers.get(oId) != null) {
                                ((StarPlayer) this.callback.outer().bigPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                            }
                            break;
                        } else if (this.callback.outer().farPlayers.containsKey(oId) && this.callback.outer().farPlayers.get(oId) != null) {
                            ((StarPlayer) this.callback.outer().farPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    this.callback.cancelAliveTimer();
                    this.callback.outer().voipListener.onError(StarErrorCode.getErrorCode((String) this.payload));
                    break;
                // Stop handling runs in this order: cancel the timer, handle the unanswered cases,
                // stop the pusher, notify onStop, then reset call state.
                case 8:
                    this.callback.cancelAliveTimer();
                    // A payload of 0 or 1 sends VoIP message 1002 to currentPeerId and reports a
                    // fixed error text before the stop; any other value, or null, skips both.
                    if (this.payload != null
                            && (((Integer) this.payload).intValue() == 0 || ((Integer) this.payload).intValue() == 1)) {
                        this.callback.outer().sendVoipMessage(this.callback.outer().currentPeerId, 1002, null);
                        this.callback.outer().voipListener.onError("无人接听");
                    }
                    StarLog.d(this.callback.outer().logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                    if (this.callback.outer().voipPusher != null) {
                        // Passes false as the second argument along with the pusher's own stream
                        // id; the pusher is stopped before onStop is called.
                        this.callback.outer().stopVoipPusher(this.callback.outer().voipPusher.getStreamId(), false, this.callback.outer().voipPusher);
                    }
                    StarLog.d(this.callback.outer().logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                    this.callback.outer().voipListener.onStop("");
                    // These resets come after onStop. A listener reading callStarted or
                    // currentPeerId inside onStop still sees the call's values. callInProgress is
                    // static, so it is shared by every SelroBexCore instance.
                    SelroBexCore.callInProgress.set(false);
                    this.callback.outer().callStarted.set(false);
                    this.callback.outer().currentPeerId = "";
                    break;
                // Realtime data reaches the listener only when the byte array exists, dataLength
                // is positive and the two lengths agree: a 128-byte array with dataLength 128 is
                // delivered, while dataLength 0 or 127 drops it silently.
                case 9:
                    try {
                        JSONObject json = (JSONObject) this.payload;
                        byte[] data = (byte[]) json.get("data");
                        int dataLength = json.getInt("dataLength");
                        if (data != null && dataLength > 0 && data.length == dataLength) {
                            this.callback.outer().voipListener.onRealtimeData(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    // The Integer payload is unboxed and passed as the transport state unchanged.
                    this.callback.outer().voipListener.onTransState(((Integer) this.payload).intValue());
                    break;
                default:
                    break;
            }
        }
        // Like the VoIP block, the name is mapped to an index first; the inner null checks repeat
        // the outer test before each listener call.
        if (this.callback.outer().voipP2PListener != null) {
            int p2pEvent;
            switch (this.eventName) {
                case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                    p2pEvent = 0;
                    break;
                case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                    p2pEvent = 1;
                    break;
                case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                    p2pEvent = 2;
                    break;
                default:
                    p2pEvent = -1;
                    break;
            }
            switch (p2pEvent) {
                case 0:
                    // One stream sync is started before the listener is told.
                    this.callback.startAliveLoop();
                    if (this.callback.outer().voipP2PListener != null) {
                        this.callback.outer().voipP2PListener.onP2PConnectOk();
                    }
                    break;
                case 1:
                    if (this.callback.outer().voipP2PListener != null) {
                        this.callback.outer().voipP2PListener.onP2PConnectFailed();
                    }
                    break;
                case 2:
                    if (this.callback.outer().voipP2PListener != null) {
                        // Only the error case carries a payload, passed as its raw String.
                        this.callback.outer().voipP2PListener.onP2PConnectError((String) this.payload);
                    }
                    break;
                default:
                    break;
            }
        }
        // The resize is applied once, before the listener loop, not once per listener. For remote
        // streams every entry in liveUploaders for oId with a matching upId is resized, so one upId
        // may match several entries.
        if (this.callback.outer().liveListeners != null) {
            // This resize uses the same local big/small choice as the VoIP block, but for remote
            // users it walks liveUploaders instead of farPlayers. If a VoIP listener is also set,
            // the same event may already have resized a player above.
            if (this.eventName.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                JSONObject json = (JSONObject) this.payload;
                try {
                    int oId = json.getInt("oId");
                    int upId = json.getInt("upId");
                    int videoWidth = json.getInt("videoWidth");
                    int videoHeight = json.getInt("videoHeight");
                    if (upId == this.callback.outer().getLocalUserId()) {
                        if (json.getBoolean("isBig")) {
                            if (this.callback.outer().bigPlayers.containsKey(oId) && this.callback.outer().bigPlayers.get(oId) != null) {
                                ((StarPlayer) this.callback.outer().bigPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                            }
                        } else if (this.callback.outer().smallPlayers.containsKey(oId) && this.callback.outer().smallPlayers.get(oId) != null) {
                            ((StarPlayer) this.callback.outer().smallPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                        }
                    } else if (this.callback.outer().liveUploaders.containsKey(oId) && this.callback.outer().liveUploaders.get(oId) != null) {
                        // The map value is a raw List, cast so each entry can be read as
                        // StarLiveUserInfo; an oId with no list, or a null list, is skipped.
                        for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) this.callback.outer().liveUploaders.get(oId)) {
                            if (info.upId == upId) {
                                info.player.setVideoSize(videoWidth, videoHeight);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Index-based loop over liveListeners; each listener sees the event in two switches,
            // one for source (SRC) events and one for download (VDN) events, and since the names
            // differ at most one of them acts.
            for (int i = 0; i < this.callback.outer().liveListeners.size(); i++) {
                switch (this.eventName) {
                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onChannelCreated(true, (String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onChannelCreated(false, (String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onUploaderAdded((JSONObject) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onUploaderRemoved((JSONObject) this.payload);
                        break;
                    // On the first pass livePusher is non-null, so its stream's entries are
                    // removed from pushFlags, liveUploaders and downloadConfigs, the stream is
                    // reset and stopped, and the field is set to null; later passes skip this and
                    // only call onStopped(1).
                    case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                        if (this.callback.outer().livePusher != null) {
                            this.callback.outer().pushFlags.remove(Integer.valueOf(this.callback.outer().livePusher.getStreamId()));
                            this.callback.outer().liveUploaders.remove(Integer.valueOf(this.callback.outer().livePusher.getStreamId()));
                            this.callback.outer().downloadConfigs.remove(Integer.valueOf(this.callback.outer().livePusher.getStreamId()));
                            this.callback.outer().setStreamConfig(1, this.callback.outer().livePusher.getStreamId());
                            this.callback.outer().clearStreams(this.callback.outer().livePusher.getStreamId());
                            // livePusher is nulled only after its last getStreamId() call, since
                            // each cleanup step above reads the id from it.
                            this.callback.outer().livePusher.stop();
                            this.callback.outer().livePusher = null;
                        }
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onStopped(1);
                        break;
                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onApplySuccess((String) this.payload);
                        // This case runs once per registered live listener, but start() and
                        // syncStream() are reached only on the first pass, so once per
                        // event.
                        if (i == 0 && this.callback.outer().livePusher != null) {
                            this.callback.outer().livePusher.start();
                            this.callback.outer().socket.syncStream();
                        }
                        break;
                    // The source apply failure passes the payload String as is, unlike the
                    // download apply failure below, which maps it through StarErrorCode first.
                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onApplyFailed((String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) this.payload));
                        break;
                    case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onOnlineNumber(((Integer) this.payload).intValue());
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onPushRtmpSuccess((String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onPushRtmpFailed((String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onStopPushRtmpSuccess((String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onStopPushRtmpFailed((String) this.payload);
                        break;
                    // Same length check as VoIP realtime data, with upId read as a String and
                    // passed along; the check runs again for every listener.
                    case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                        try {
                            JSONObject json = (JSONObject) this.payload;
                            byte[] data = (byte[]) json.get("data");
                            int dataLength = json.getInt("dataLength");
                            String upId = json.getString("upId");
                            if (data != null && dataLength > 0 && data.length == dataLength) {
                                ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onRealtimeData(data, upId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Listed only to show that this event is known and needs no action here.
                    case "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK":
                    default:
                        break;
                }
                switch (this.eventName) {
                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onApplySuccess((String) this.payload);
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onApplyFailed(StarErrorCode.getErrorCode((String) this.payload));
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onError(StarErrorCode.getErrorCode((String) this.payload));
                        break;
                    // Both maps are cleared on every listener pass; clearing an empty map does
                    // nothing, so the net effect is once per event. onStopped(0) marks a download
                    // stop, against 1 for a source stop.
                    case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                        this.callback.outer().liveUploaders.clear();
                        this.callback.outer().downloadConfigs.clear();
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onStopped(0);
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onNetworkBad();
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onChannelClosed();
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onChannelLeave();
                        break;
                    case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                        ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onOnlineNumber(((Integer) this.payload).intValue());
                        break;
                    case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                        try {
                            JSONObject json = (JSONObject) this.payload;
                            byte[] data = (byte[]) json.get("data");
                            int dataLength = json.getInt("dataLength");
                            String upId = json.getString("upId");
                            if (data != null && dataLength > 0 && data.length == dataLength) {
                                ((IStarLiveListener) this.callback.outer().liveListeners.get(i)).onRealtimeData(data, upId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs when either loopback or preview pusher exists, with the same resize rules as the
        // live block; if liveListeners is also set, the same resize is applied again with the same
        // values.
        if ((this.callback.outer().loopbackPusher != null || this.callback.outer().previewPusher != null) && this.eventName.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
            try {
                int oId = ((JSONObject) this.payload).getInt("oId");
                int upId = ((JSONObject) this.payload).getInt("upId");
                int videoWidth = ((JSONObject) this.payload).getInt("videoWidth");
                int videoHeight = ((JSONObject) this.payload).getInt("videoHeight");
                if (upId == this.callback.outer().getLocalUserId()) {
                    if (((JSONObject) this.payload).getBoolean("isBig")) {
                        if (this.callback.outer().bigPlayers.containsKey(oId) && this.callback.outer().bigPlayers.get(oId) != null) {
                            ((StarPlayer) this.callback.outer().bigPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                        }
                    } else if (this.callback.outer().smallPlayers.containsKey(oId) && this.callback.outer().smallPlayers.get(oId) != null) {
                        ((StarPlayer) this.callback.outer().smallPlayers.get(oId)).setVideoSize(videoWidth, videoHeight);
                    }
                } else if (this.callback.outer().liveUploaders.containsKey(oId) && this.callback.outer().liveUploaders.get(oId) != null) {
                    // Every uploader for oId whose upId matches is resized, not only the first.
                    for (StarLiveUserInfo info : (List<StarLiveUserInfo>) (List) this.callback.outer().liveUploaders.get(oId)) {
                        if (info.upId == upId) {
                            info.player.setVideoSize(videoWidth, videoHeight);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.callback.outer().starCallback != null) {
            int echoEvent;
            // Matches by hash, then confirms with equals, so only the exact name
            // STAR_VOIP_ECHO_FIN sets echoEvent to 0; any other name, including one with the same
            // hash, gives -1.
            switch (this.eventName.hashCode()) {
                case -1151132829:
                    if (this.eventName.equals("STAR_VOIP_ECHO_FIN")) {
                        echoEvent = 0;
                        break;
                    }
                    echoEvent = -1;
                    break;
                default:
                    echoEvent = -1;
                    break;
            }
            if (echoEvent == 0) {
                // Reports success with the fixed key "data" and the payload converted by
                // toString().
                this.callback.outer().starCallback.onResult(true, "data", this.payload.toString());
            }
        }
        if (this.callback.outer().chatroomListeners != null) {
            // Several chatroom payloads are strings of parts joined by ':' and are split afresh
            // for each listener, for example "room1:5" gives name "room1" and number 5.
            for (int i = 0; i < this.callback.outer().chatroomListeners.size(); i++) {
                String[] split;
                switch (this.eventName) {
                    case "STAR_CHATROOM_EVENT_CREATE_OK":
                        // parseInt on the second part throws NumberFormatException for a
                        // non-numeric value, and nothing in run() catches it, so later listeners
                        // and blocks are not reached.
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onCreateSuccess(split[0], Integer.parseInt(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onCreateFailed(this.payload.toString());
                        break;
                    // The name is matched as spelled here, so the event must be sent with this
                    // exact text.
                    case "STAR_CHATROOM_EVENT_JION_OK":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onJoinSuccess(split[0], Integer.parseInt(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_JOIN_FAILED":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onJoinFailed(split[0], StarErrorCode.getErrorCode(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_SELF_BANNED":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onSelfBanned(((Integer) this.payload).intValue());
                        break;
                    case "STAR_CHATROOM_EVENT_SELF_KICKED":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onSelfKicked();
                        break;
                    case "STAR_CHATROOM_EVENT_ERROR":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onError(StarErrorCode.getErrorCode(this.payload.toString()));
                        break;
                    case "STAR_CHATROOM_EVENT_STOP_OK":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onStopped();
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_OK":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onDeleteSuccess(this.payload.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FAILED":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onDeleteFailed(split[0], StarErrorCode.getErrorCode(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_REV_MSG":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onReceiveMessage((XHIMMessage) this.payload);
                        break;
                    case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onReceivePrivateMessage((XHIMMessage) this.payload);
                        break;
                    case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onKickOutSuccess(this.payload.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onKickOutFailed(split[0], StarErrorCode.getErrorCode(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_BAN_USER_OK":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onBanUserSuccess(split[0], Integer.parseInt(split[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_BAN_USER_FAILED":
                        // Expects three parts, such as "room1:60:code", where the last is mapped
                        // through StarErrorCode; a payload with fewer parts throws
                        // ArrayIndexOutOfBoundsException.
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onBanUserFailed(split[0], Integer.parseInt(split[1]), StarErrorCode.getErrorCode(split[2]));
                        break;
                    case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onSendMessageNoFee();
                        break;
                    case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER":
                        split = this.payload.toString().split(":");
                        ((IStarIMChatroomListener) this.callback.outer().chatroomListeners.get(i)).onOnlineNumber(split[0], Integer.parseInt(split[1]));
                        break;
                    default:
                        break;
                }
            }
        }
        // Last block in run(), so each return here ends the method just as falling off the end
        // would.
        if (this.callback.outer().userStatusListener != null) {
            int statusEvent;
            switch (this.eventName) {
                case "SOCK_FATAL_ERROR":
                    statusEvent = 0;
                    break;
                case "SOCK_DUPLICATE_LOGIN":
                    statusEvent = 1;
                    break;
                case "SOCK_AGENT_LOGIN_FAILED":
                    statusEvent = 2;
                    break;
                case "SOCK_AGENT_LOGIN_SUCCESS":
                    statusEvent = 3;
                    break;
                case "SOCK_CONN_IS_ONLINE":
                    statusEvent = 4;
                    break;
                case "SOCK_CONN_IS_OFFLINE":
                    statusEvent = 5;
                    break;
                default:
                    statusEvent = -1;
                    break;
            }
            switch (statusEvent) {
                case 0:
                    this.callback.outer().userStatusListener.onFatalError();
                    return;
                case 1:
                    this.callback.outer().userStatusListener.onDuplicateLogin();
                    return;
                case 2:
                    this.callback.outer().userStatusListener.onLoginFailed(StarErrorCode.getErrorCode((String) this.payload));
                    return;
                case 3:
                    this.callback.outer().userStatusListener.onLoginSuccess();
                    return;
                case 4:
                    // The online flag is set before the listener runs, so onOnline() and
                    // onOffline() already see the new value.
                    this.callback.outer().online = true;
                    this.callback.outer().userStatusListener.onOnline();
                    return;
                case 5:
                    this.callback.outer().online = false;
                    this.callback.outer().userStatusListener.onOffline();
                    return;
                default:
                    return;
            }
        }
    }
}

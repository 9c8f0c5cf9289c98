/*
 * Sends join, quit and chat messages for one live room through MessageProcessor's real-time send,
 * and routes both incoming messages and the local echo of its own sends to a single
 * LiveRoomListener by subtype. joinLiveRoom or changeAccountJoinLiveRoom must run first, because
 * they record the room and a snapshot of the logged-in user that quitLiveRoom and the room filter
 * read. A successful join is shown locally through onUserJoin, and a successful quit or chat send
 * goes back through distributeMessage. A failed join or chat send is shown as a chat line with an
 * error text. Messages addressed to another room are dropped while a room is set.
 */
package com.ralneria.coolplay.im;

import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.interf.MessageSendListener;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.Utils;

/**
 * 直播间消息收发服务
 *
 */
public class LiveRoomService {


    private static final String TAG = "LiveRoomService";

    /**
     * Current room, set by the join methods and cleared by quitLiveRoom; while it is null,
     * isParseLiveRoom lets messages for any room through.
     */
    private LiveRoom liveRoom;

    /**
     * User snapshot taken at the last join; quitLiveRoom reads it, so it reflects the login at
     * join time, not at quit time.
     */
    private User myUserInfo;

    /**
     * Single listener; when it is null, distributeMessage drops everything and the send callbacks
     * skip notification.
     */
    private LiveRoomListener messageListener;

    /**
     * Package-private, so only code in this package can create instances.
     */
    LiveRoomService() {
    }

    /**
     * 消息分发
     *
     * @param message 收到的消息
     */
    synchronized void distributeMessage(Message message) {
        // The room filter runs before anything else, so messages for another room never reach the
        // listener.
        if (!isParseLiveRoom(message)) {
            return;
        }
        Integer subType = message.getSubType();
        // A missing subtype or a missing listener drops the message without logging.
        if (subType == null || null == messageListener) {
            //消息 空，,,,直接抛弃就行了
            return;
        }
        switch (subType) {

            //用户进入、临时用户进入、切换账号进入
            case Constant.IM_TYPE_JOIN_LIVE_ROOM:
            // All three join subtypes fall through to onUserJoin.
            case Constant.IM_TYPE_JOIN_LIVE_ROOM_TEMP:

            case Constant.IM_TYPE_JOIN_LIVE_ROOM_CHANGE_ACCOUNT: {
                messageListener.onUserJoin(message);
                break;
            }
            //用户退出
            case Constant.IM_TYPE_QUIT_LIVE_ROOM: {
                messageListener.onUserQuit(message);
                break;
            }
            //聊天消息
            case Constant.IM_TYPE_LIVE_ROOM_CHART_MESSAGE: {
                messageListener.onReceivedChatMessage(message);
                break;
            }
            //弹幕消息
            case Constant.IM_TYPE_LIVE_ROOM_CHART_BARRAGE_MESSAGE: {
                messageListener.onReceivedBarrageMessage(message);
                break;
            }

            // Any subtype not listed above, including unknown ones, is treated as a room push
            // message.
            default: {
                messageListener.onReceivedLiveRoomPushMessage(message);
            }

        }

    }

    /**
     * 绑定直播间消息监听器
     *
     * @param messageListener 直播间消息监听器
     */
    public void setMessageListener(LiveRoomListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * 加入直播间
     *
     * @param liveRoom 直播间
     */
    public void joinLiveRoom(LiveRoom liveRoom) {
        if (liveRoom == null) {
            // A null room only logs; the previously joined room and user stay as they were.
            Log.e(TAG, "joinLiveRoom: liveRoom 为空，，，，");
            return;
        }
        this.liveRoom = liveRoom;
        // The profile is read once here and reused by the sends that follow.
        this.myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();

        // The subtype tells other clients whether a temporary user or a regular user joined.
        if (Utils.isTempUser(myUserInfo)) {
            sendJoinLiveRoomMessage(liveRoom, Constant.IM_TYPE_JOIN_LIVE_ROOM_TEMP);
        } else {
            sendJoinLiveRoomMessage(liveRoom, Constant.IM_TYPE_JOIN_LIVE_ROOM);
        }


    }

    /**
     * 发送用户进入通知
     *
     * @param subType 进入类型： 用户进入 or 临时用户进入 or 切换账号进入
     */
    private void sendJoinLiveRoomMessage(LiveRoom liveRoom, int subType) {
        // Same Message type as the import, written out with its full name.
        com.ralneria.coolplay.domain.Message message = new com.ralneria.coolplay.domain.Message();
        message.setId(IDUtils.genOrderItemId());
        message.setToId(liveRoom.getId());
        message.setFromId(myUserInfo.getuId());
        // The title is the username, falling back to the nickname only when the username is null;
        // an empty username is kept.
        message.setTitle(myUserInfo.getUsername() != null ? myUserInfo.getUsername() : myUserInfo.getNickname());
        message.setIcon(myUserInfo.getAvatar());
        //直播间系统消息
        message.setType(Constant.LIVE_ROOM_MESSAGE);
        message.setSubType(subType);

        // On success, the same object with the join text is handed to onUserJoin so the local user
        // sees their own entry; on failure, it is shown as a chat message with a retry hint.
        MessageProcessor.getInstance().sendRealTimeMessage(message, new MessageSendListener() {
            @Override
            public void onMessageSendComplete() {

                message.setContent("进来了");
                if (messageListener != null) {
                    messageListener.onUserJoin(message);
                }
            }

            @Override
            public void onMessageSendFail(String code) {

                message.setContent("进入失败，请退出重试...");
                if (messageListener != null) {
                    messageListener.onReceivedChatMessage(message);
                }
            }
        });
    }

    /**
     * Same steps as joinLiveRoom, but always uses the change-account subtype whatever the user
     * type.
     */
    public void changeAccountJoinLiveRoom(LiveRoom liveRoom) {
        if (liveRoom == null) {
            Log.e(TAG, "joinLiveRoom: liveRoom 为空，，，，");
            return;
        }
        this.liveRoom = liveRoom;
        this.myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();

        sendJoinLiveRoomMessage(liveRoom, Constant.IM_TYPE_JOIN_LIVE_ROOM_CHANGE_ACCOUNT);
    }

    /**
     * 退出直播间
     */
    public void quitLiveRoom() {
        // Quitting requires a joined room, because the room id is needed for the target.
        if (liveRoom == null) {
            Log.e(TAG, "quitLiveRoom: 必须先设置直播间");
            return;
        }
        Message message = new Message();
        message.setId(IDUtils.genOrderItemId());
        message.setToId(liveRoom.getId());
        // Uses the user snapshot from the last join.
        message.setFromId(myUserInfo.getuId());
        message.setTitle(myUserInfo.getUsername() != null ? myUserInfo.getUsername() : myUserInfo.getNickname());
        message.setType(Constant.LIVE_ROOM_MESSAGE);
        message.setSubType(Constant.IM_TYPE_QUIT_LIVE_ROOM);

        MessageProcessor.getInstance().sendRealTimeMessage(message, new MessageSendListener() {
            @Override
            public void onMessageSendComplete() {
                Log.i(TAG, "onMessageSendFail: 发送退出焦点信息完成");
                // Routing through distributeMessage lets the quit subtype reach onUserQuit like a
                // received quit.
                distributeMessage(message);
            }

            @Override
            public void onMessageSendFail(String code) {
                Log.e(TAG, "onMessageSendFail: 发送退出焦点信息失败：" + code);
            }
        });
        // The room is cleared right after the send is scheduled, not when it completes; the
        // message already holds the room id, and with liveRoom null the room check passes any
        // message, including this echo.
        liveRoom = null;
    }

    /**
     * 发送直播间消息
     *
     * @param message 消息
     */
    public void sendMessage(Message message) {
        // The caller must fill in type, subtype and target; on success the message is echoed
        // through distributeMessage and routed by its subtype, and on failure its content is
        // replaced and it is always shown as a chat message.
        MessageProcessor.getInstance().sendRealTimeMessage(message, new MessageSendListener() {
            @Override
            public void onMessageSendComplete() {
                distributeMessage(message);
            }

            @Override
            public void onMessageSendFail(String code) {
                message.setContent("消息发送失败... 请检查网络");
                if (messageListener != null) {
                    messageListener.onReceivedChatMessage(message);
                }
            }
        });
    }

    public void clear() {
        // Only detaches the listener; the room and user snapshot are kept.
        messageListener = null;
    }

    /**
     * 消息是否属于当前直播间
     *
     * @param message 收的消息
     * @return 未设置直播间或消息属于当前直播间时为 true
     */
    private boolean isParseLiveRoom(Message message) {

        String toId = message.getToId();
        // TextUtils.equals treats two nulls as equal; for example, with room "A", a message to "B"
        // is logged and rejected, and with no room set every message passes.
        if (liveRoom != null && !TextUtils.equals(toId, liveRoom.getId())) {
            Log.e(TAG, "isParseLiveRoom: 直播间没匹配上，收到的消息非本直播间的，这个情况一般是 用户没有正常退出直播间导致" + message.toString() + "当前直播间ID:" + liveRoom.getId());
            return false;
        }
        return true;
    }

}

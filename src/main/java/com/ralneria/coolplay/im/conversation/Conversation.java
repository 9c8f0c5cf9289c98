/*
 * Holds the runtime state of one chat: its persisted ConversationData, the last message, the
 * unread count and paging offsets over the stored messages, with storage and delivery delegated to
 * MessageHandler. Construction runs init, which loads the last message and unread count; the
 * search-only constructor skips it and leaves messageHandler null. Sending and receiving both pass
 * through onNewMessage, which moves lastMessage and the updated time, records the id while a
 * screen listens, and saves the data unless the conversation is temporary. queryUnReadCount
 * compares the stored unread count with the cached one and reports the difference, and the pull
 * methods add newMessageIds.size() to their offsets so messages that arrived after the first load
 * are not read twice.
 */
package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.ConversationListener;
import com.ralneria.coolplay.im.MessageHandler;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.IDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单聊会话：一个会话对应一个聊天对象（cId 即对方的用户 id），负责消息的收发、分页加载、已读和未读数，
 * 以及会话数据（置顶位置、更新时间）的保存。
 * <p>
 * Messages are stored with the conversation's cId; pages are read newest first. Messages sent or
 * received while a screen shows the conversation ("new messages") shift the stored offsets, so
 * they are counted and skipped when older or newer pages are read.
 */
public class Conversation {

    private static final String TAG = "Conversation";

    /** Page size used by pullDown/pullUp when no first load gave one. */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * The conversation key: messages are stored and queried by it, and ConversationData is saved
     * and deleted under it.
     */
    protected String cId;
    /**
     * Compared with Constant.CONVERSATION_TYPE_C2C in getToUser; other types never look up a user.
     */
    protected int type;
    protected ConversationData conversationData;
    /**
     * The load, count and delete-all methods return early when it is null, as in the search-only
     * constructor.
     */
    protected MessageHandler messageHandler;
    protected MessageUnReadCountListener unReadCountListener;
    /**
     * The count last seen; queryUnReadCount reports the difference between this and the stored
     * count, then replaces it.
     */
    protected int unReadCount;
    /**
     * Drives the list preview (getContent, getTitle, getIcon) and the default updated time in
     * saveData.
     */
    protected Message lastMessage;

    protected MessageListener messageListener;
    protected ConversationListener conversationListener;

    //当前会话的界面是否在后台（或者没有打开）
    protected boolean activityInBackstage = true;

    private String toUserId;
    private User toUser;
    //临时会话：还没有保存进会话列表
    private boolean tempConversation;

    //本地搜索结果中命中的消息
    private List<Message> messageList;

    //分页加载：每页大小，下一页旧消息的偏移，已加载的最新消息的偏移
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Index, counting from the newest message at 0 and ignoring messages in newMessageIds, of the
     * next older message pullDown will read.
     */
    private int pullDownOffset;
    /**
     * Index of the newest message loaded so far; pullUp reads the page just before it.
     */
    private int pullUpOffset;
    //界面打开后新收发的消息
    private final Set<String> newMessageIds = new HashSet<>();

    /**
     * A conversation read back from the database.
     */
    public Conversation(ConversationData conversationData, MessageHandler messageHandler,
                        MessageUnReadCountListener unReadCountListener) {
        this.conversationData = conversationData;
        this.cId = conversationData.getCId();
        this.type = conversationData.getType();
        // In a single chat cId is the other user's id, so the recipient starts out equal to it.
        this.toUserId = cId;
        this.messageHandler = messageHandler;
        this.unReadCountListener = unReadCountListener;
        // Called after messageHandler and the listener are set, since init reads through the
        // handler and reports the starting unread count to the listener.
        init();
    }

    /**
     * A new conversation with a user (type 0); it is temporary until saveData.
     */
    public Conversation(String cId, int type, MessageHandler messageHandler,
                        MessageUnReadCountListener unReadCountListener) {
        // The chained constructor runs init before the flag is set, so the last message and unread
        // count are loaded even for a conversation that is not yet saved.
        this(new ConversationData(cId, 0, type), messageHandler, unReadCountListener);
        // While true, updatePosition and onNewMessage keep changes in memory; saveIfTemp clears it
        // and saves on the first message sent or received.
        this.tempConversation = true;
    }

    /**
     * A conversation that only holds local search results; it stores and loads nothing.
     */
    public Conversation(String cId, int type) {
        // This constructor does not run init and leaves messageHandler and the unread listener
        // null, so lastMessage stays null and unReadCount stays 0.
        this.cId = cId;
        this.type = type;
        this.toUserId = cId;
        this.conversationData = new ConversationData(cId, 0, type);
        this.messageList = new ArrayList<>();
    }

    private void init() {
        // The search-only constructor does not reach here; the check guards a null handler passed
        // to the first constructor.
        if (messageHandler == null) {
            return;
        }
        lastMessage = messageHandler.loadLastMessage(cId);
        // unReadCount starts at 0, so a stored count of 3 is reported to the unread listener as
        // onReadCountAdd(3).
        queryUnReadCount();
    }

    // ------------------------------------------------ 会话信息 ------------------------------------------------

    public String getCId() {
        return cId;
    }

    public int getType() {
        return type;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * The user on the other side; looked up among contacts and stored users when not set.
     */
    public User getToUser() {
        // The lookup runs only while no user is cached, for single chats with a non-empty id; on
        // failure toUser stays null and the lookup is tried again on the next call.
        if (toUser == null && type == Constant.CONVERSATION_TYPE_C2C && !TextUtils.isEmpty(toUserId)) {
            try {
                toUser = Helper.getInstance().getContactUserInfo(toUserId);
            } catch (Exception e) {
                Log.e(TAG, "getToUser: 查询用户信息失败 " + e.getMessage());
            }
        }
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
        // Keeps toUserId in step with the user; setting null clears the cached user but keeps the
        // old id.
        if (toUser != null && toUser.getuId() != null) {
            this.toUserId = toUser.getuId();
        }
    }

    public String getTitle() {
        User user = getToUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getUsername())) {
                return user.getUsername();
            }
            if (!TextUtils.isEmpty(user.getNickname())) {
                return user.getNickname();
            }
        }
        // Fallback order is username, nickname, then the title of the last message only if it was
        // received rather than sent by the logged-in user, and finally the raw toUserId.
        if (lastMessage != null && !TextUtils.isEmpty(lastMessage.getTitle())
                && !isSendMessage(lastMessage)) {
            return lastMessage.getTitle();
        }
        return toUserId;
    }

    public String getIcon() {
        User user = getToUser();
        // Only a null avatar falls through; an empty string is still returned as the icon.
        if (user != null && user.getAvatar() != null) {
            return user.getAvatar();
        }
        if (lastMessage != null && !isSendMessage(lastMessage)) {
            return lastMessage.getIcon();
        }
        return null;
    }

    /**
     * Single chats show the other user's avatar (getIcon); this is only for notice conversations.
     */
    public int getIconResourceId() {
        // Always 0 here; the conversation list uses getIcon for single chats.
        return 0;
    }

    /**
     * 会话列表中显示的最后一条消息的内容
     */
    public String getContent() {
        if (lastMessage == null) {
            return "";
        }
        Integer subType = lastMessage.getSubType();
        if (subType == null) {
            return lastMessage.getContent() == null ? "" : lastMessage.getContent();
        }
        // Media and money subtypes show a fixed placeholder instead of their content; any other
        // subtype shows the content text, with null shown as "".
        switch (subType) {
            case Constant.IM_TYPE_IMAGE:
                return "[图片]";
            case Constant.IM_TYPE_AUDIO:
                return "[语音]";
            case Constant.IM_TYPE_VIDEO:
                return "[视频]";
            case Constant.IM_TYPE_GEO:
                return "[位置]";
            case Constant.IM_TYPE_COUPON:
                return "[红包]";
            case Constant.IM_TYPE_TRANSFER:
                return "[转账]";
            default:
                return lastMessage.getContent() == null ? "" : lastMessage.getContent();
        }
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * 置顶的会话保存了一个小于默认值的位置
     */
    public boolean isTop() {
        // Any position other than DEFAULT_POSITION counts as top, whatever its value.
        return conversationData.getPosition() != ConversationData.DEFAULT_POSITION;
    }

    public void updatePosition(int position) {
        conversationData.setPosition(position);
        // A temporary conversation keeps the new position in memory; it is written when saveIfTemp
        // first saves the data.
        if (!tempConversation) {
            saveData();
        }
    }

    public void setTempConversation(boolean tempConversation) {
        this.tempConversation = tempConversation;
    }

    public boolean isTempConversation() {
        return tempConversation;
    }

    // ------------------------------------------------ 监听 ------------------------------------------------

    public void setConversationListener(ConversationListener conversationListener) {
        this.conversationListener = conversationListener;
    }

    public void removeConversationListener() {
        this.conversationListener = null;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * 会话界面是否在后台。回到前台时，收到的消息记为已读（语音消息播放后才算已读）。
     */
    public void setActivityInBackstage(boolean activityInBackstage) {
        this.activityInBackstage = activityInBackstage;
        // The bulk update only runs when the screen comes to the front and there is something
        // unread.
        if (!activityInBackstage && messageHandler != null && unReadCount > 0) {
            try {
                // Marks every unread row of this cId as read except SUB_TYPE 2; unlike
                // setMessageRead, no read ack is sent for these rows.
                String sql = "update MESSAGE set READ_STATE = 1 where C_ID = ? and READ_STATE = 0"
                        + " and (SUB_TYPE is null or SUB_TYPE <> 2)";
                DBManager.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{cId});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the SQL failed, so the listeners see the count that is really stored.
            queryUnReadCount();
        }
    }

    /**
     * 会话界面关闭：解除消息监听，重置分页
     */
    public void clear() {
        messageListener = null;
        activityInBackstage = true;
        // The new-message ids and both offsets belong to the closed screen's paging; the next
        // firstLoadMessage starts them again.
        newMessageIds.clear();
        pullDownOffset = 0;
        pullUpOffset = 0;
    }

    public void onTargetUserInfoChange(User user) {
        if (user == null) {
            return;
        }
        // Updates toUserId as well, then tells the open chat screen and the conversation list.
        setToUser(user);
        if (messageListener != null) {
            messageListener.onTargetUserInfoRefresh(user);
        }
        if (conversationListener != null) {
            conversationListener.onUserInfoChange(this);
        }
    }

    // ------------------------------------------------ 加载消息 ------------------------------------------------

    /**
     * 第一次加载消息，最新的在前
     */
    public List<Message> firstLoadMessage(int size) {
        return firstLoadMessage(size, 0);
    }

    /**
     * 从第 startIndex 条（最新的为 0）开始加载 size 条消息，最新的在前
     */
    public List<Message> firstLoadMessage(int size, int startIndex) {
        // A fresh first load includes every stored message, so ids counted as new before it no
        // longer shift the offsets.
        newMessageIds.clear();
        // A size of 0 or less falls back to 20.
        pageSize = size > 0 ? size : DEFAULT_PAGE_SIZE;
        if (messageHandler == null) {
            pullDownOffset = startIndex;
            pullUpOffset = startIndex;
            return new ArrayList<>();
        }
        List<Message> list = messageHandler.loadMoreMessage(startIndex, pageSize, cId);
        if (list == null) {
            list = new ArrayList<>();
        }
        pullUpOffset = startIndex;
        // With startIndex 40 and 20 messages returned, pullUp continues before index 40 and
        // pullDown continues from index 60.
        pullDownOffset = startIndex + list.size();
        return list;
    }

    /**
     * 下拉加载更早的消息，结果通过 onPullDownLoadMoreLocalMessage 返回（最新的在前）
     */
    public void pullDownLoadMoreMessage() {
        if (messageHandler == null) {
            return;
        }
        // Messages that arrived since the first load sit in front of the loaded ones in
        // newest-first order; with pullDownOffset 20 and 3 new messages the query starts at 23.
        List<Message> list = messageHandler.loadMoreMessage(pullDownOffset + newMessageIds.size(), pageSize, cId);
        if (list == null) {
            list = new ArrayList<>();
        }
        // The offset moves only by what was returned, so a short last page leaves it at the end.
        pullDownOffset += list.size();
        if (messageListener != null) {
            messageListener.onPullDownLoadMoreLocalMessage(list);
            // An empty page means no older messages; the listener gets the empty list first, then
            // the no-more callback.
            if (list.isEmpty()) {
                messageListener.onNoMorePullDownMessage();
            }
        }
    }

    /**
     * 上拉加载更新的消息（查看某条消息上下文时），结果通过 onPullUpLoadMoreLocalMessage 返回（最新的在前）
     */
    public void pullUpLoadMoreMessage() {
        if (messageHandler == null) {
            return;
        }
        // With pullUpOffset 40 and pageSize 20 this reads indexes 20 to 39; with pullUpOffset 5 it
        // reads 0 to 4.
        int from = Math.max(0, pullUpOffset - pageSize);
        int limit = pullUpOffset - from;
        List<Message> list;
        // At offset 0 nothing newer is left, so the listener receives an empty list and no query
        // runs.
        if (limit <= 0) {
            list = new ArrayList<>();
        } else {
            list = messageHandler.loadMoreMessage(from + newMessageIds.size(), limit, cId);
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        // The next pullUp continues from the newest message just loaded.
        pullUpOffset = from;
        if (messageListener != null) {
            messageListener.onPullUpLoadMoreLocalMessage(list);
        }
    }

    /**
     * 界面打开后新收发的消息数量
     */
    public int getNewMessageSize() {
        return newMessageIds.size();
    }

    // ------------------------------------------------ 搜索结果 ------------------------------------------------

    public void addMessage(Message message) {
        // The list is created lazily because only the search-only constructor creates it up front.
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        messageList.add(message);
    }

    public List<Message> getMessageList() {
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        return messageList;
    }

    // ------------------------------------------------ 收发消息 ------------------------------------------------

    /**
     * 发送消息：补全 id、收发双方、时间和状态，保存后交给 MessageHandler 发送，并显示在界面上。
     * A message sent here is a new one of this conversation: a forwarded message arrives with the
     * original's id, receiver and time, and gets its own.
     */
    public void sendMessage(Message message) {
        // Each send gets a fresh id, so a forwarded message becomes a new row instead of replacing
        // its source.
        message.setId(IDUtils.genOrderItemId());
        if (TextUtils.isEmpty(message.getFromId())) {
            // Only a missing sender is filled in; a caller-set fromId is kept.
            message.setFromId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        }
        message.setToId(toUserId);
        // created is set to the send time and createdAt is cleared, so any value carried over from
        // a forwarded message is dropped.
        message.setCreatedAt(null);
        message.setCreated(new Date());
        message.setcId(cId);
        //发送中
        message.setSendState(Constant.IM_SEND_STATE_SENDING);
        //自己发出的消息：对方未读（2），收到对方的已读回执后为 1；不计入自己的未读数
        message.setReadState(2);

        // Must run before onNewMessage: it clears tempConversation, so onNewMessage's saveData
        // actually writes the new updated time.
        saveIfTemp();
        onNewMessage(message);

        // The message is handed over after lastMessage and the updated time have moved, so the
        // list already shows it while sending.
        messageHandler.sendMessage(message);

        if (messageListener != null) {
            messageListener.onReceiveMessage(message);
        }
        if (conversationListener != null) {
            conversationListener.onMessageChange(this);
        }
    }

    /**
     * 重新发送发送失败的消息
     */
    public void reSendMessage(Message message) {
        // The send state is stored and shown as sending before the retry; the id is unchanged, so
        // the retry updates the same row.
        message.setSendState(Constant.IM_SEND_STATE_SENDING);
        messageHandler.setMessageSendState(message);
        if (messageListener != null) {
            messageListener.onMessageSendStateChange(message);
        }
        messageHandler.sendMessage(message);
    }

    /**
     * 消息发送状态改变（发送成功或者失败）
     */
    public void updateMessageSendState(Message message) {
        // Keeps the list preview's copy in step when the last message is a different object from
        // the one passed in.
        if (lastMessage != null && TextUtils.equals(lastMessage.getId(), message.getId())) {
            lastMessage.setSendState(message.getSendState());
        }
        if (messageListener != null) {
            messageListener.onMessageSendStateChange(message);
        }
    }

    /**
     * 收到对方发来的消息
     * <ul>
     * <li>subType 8：撤回消息，content 是被撤回消息的 id</li>
     * <li>本地已有同 id 的自己发出的消息：对方的已读回执</li>
     * </ul>
     */
    public void receivedMessage(Message message) {
        if (message == null) {
            return;
        }
        Integer subType = message.getSubType();
        // A withdraw notice is not stored or counted; it only removes the message whose id it
        // carries.
        if (subType != null && subType == 8) {
            onMessageWithdraw(message);
            return;
        }
        // A read ack is handled and dropped here, so it never becomes a new row or raises the
        // unread count.
        if (onReadAck(message)) {
            return;
        }

        // The incoming message is forced into this conversation's cId so queries by cId find it.
        message.setcId(cId);
        if (message.getCreated() == null) {
            message.setCreated(new Date());
        }
        //未读；界面显示这条消息时通过 setMessageRead 记为已读并回执给对方
        message.setReadState(Constant.MESSAGE_READ_STATE_UNREAD);
        message.setSendState(Constant.IM_SEND_STATE_SUCCESS);

        // Saves a temporary conversation before storing the message, then onNewMessage updates the
        // list preview and time.
        saveIfTemp();
        messageHandler.saveMessage(message);
        onNewMessage(message);

        if (messageListener != null) {
            messageListener.onReceiveMessage(message);
        }
        // The tone plays only while the chat screen is not in front.
        if (activityInBackstage) {
            messageHandler.vibrateAndPlayTone();
        }
        // Picks up the new unread row and reports the increase to the unread listener.
        queryUnReadCount();
    }

    /**
     * 把消息记为已读，并告诉发送方
     */
    public void setMessageRead(Message message) {
        // Own sent messages are never marked read or acknowledged from this side.
        if (message == null || isSendMessage(message)) {
            return;
        }
        Integer readState = message.getReadState();
        // An already-read message returns here, so one message object sends at most one ack.
        if (readState != null && readState == Constant.MESSAGE_READ_STATE_READ) {
            return;
        }
        message.setReadState(Constant.MESSAGE_READ_STATE_READ);
        // Stores the read state, then the count is requeried and the screen told before the ack
        // goes out.
        messageHandler.setLocalMessageRead(message.getId());
        queryUnReadCount();
        if (messageListener != null) {
            messageListener.onMessageReadStateChange(message);
        }
        sendReadAck(message);
    }

    public void deleteMessage(Message message) {
        if (message == null) {
            return;
        }
        messageHandler.deleteMessage(message);
        // A deleted new message only leaves the set; any other was counted in pullDownOffset, so
        // the offset drops by one, e.g. from 20 to 19, and the next older page does not skip a
        // message.
        if (!newMessageIds.remove(message.getId()) && pullDownOffset > 0) {
            pullDownOffset--;
        }
        if (messageListener != null) {
            messageListener.onMessageDelete(message);
        }
        // If the deleted message was the preview, the newest remaining stored message takes its
        // place.
        if (lastMessage != null && TextUtils.equals(lastMessage.getId(), message.getId())) {
            lastMessage = messageHandler.loadLastMessage(cId);
            if (conversationListener != null) {
                conversationListener.onMessageChange(this);
            }
        }
        queryUnReadCount();
    }

    public void deleteAllMessage() {
        if (messageHandler == null) {
            return;
        }
        // All stored messages of this cId are removed, so the preview, the new-message ids and
        // both offsets go back to empty.
        messageHandler.deleteAllMessage(cId);
        lastMessage = null;
        newMessageIds.clear();
        pullDownOffset = 0;
        pullUpOffset = 0;
        queryUnReadCount();
        if (messageListener != null) {
            messageListener.onDeleteAllMessage();
        }
    }

    // ------------------------------------------------ 会话数据 ------------------------------------------------

    /**
     * 保存会话数据（类型、未读数、更新时间、置顶位置）
     */
    public void saveData() {
        // The cached unread count is copied into the data on every save.
        conversationData.setUnReadCount(unReadCount);
        // The updated time is filled only when unset, from the last message's time or the current
        // time; onNewMessage sets it explicitly before saving.
        if (conversationData.getUpdated() == null) {
            conversationData.setUpdated(lastMessage != null && lastMessage.getCreated() != null
                    ? lastMessage.getCreated() : new Date());
        }
        try {
            // insertOrReplace writes the row under its key, so repeated saves replace the row
            // instead of adding one; failures are only printed.
            DBManager.getInstance().getDaoSession().getConversationDataDao().insertOrReplace(conversationData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteData() {
        try {
            // Removes only the saved conversation data for this cId; stored messages are left
            // alone.
            DBManager.getInstance().getDaoSession().getConversationDataDao().deleteByKey(cId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开会话：进入聊天界面
     */
    public void openConversation(Context context) {
        User user = getToUser();
        if (user == null) {
            // Without user info, a User holding only the id is enough to open the chat screen.
            user = new User(toUserId);
        }
        ChatActivity.startActivity(context, user);
    }

    // ------------------------------------------------ 内部 ------------------------------------------------

    /**
     * 重新统计未读数，把变化告诉监听者
     */
    protected void queryUnReadCount() {
        if (messageHandler == null) {
            return;
        }
        // With a cached count of 2, a stored count of 5 reports onReadCountAdd(3) and a stored
        // count of 1 reports onReadCountReduce(1).
        int currentCount = messageHandler.queryUnreadCount(cId);
        if (currentCount > unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountAdd(currentCount - unReadCount);
        } else if (currentCount < unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountReduce(unReadCount - currentCount);
        }
        // The conversation listener is called only when the count really changed.
        if (currentCount != unReadCount) {
            unReadCount = currentCount;
            if (conversationListener != null) {
                conversationListener.onConversationChange(this);
            }
        }
    }

    /**
     * A new message becomes the last one and moves the conversation's updated time.
     */
    protected void onNewMessage(Message message) {
        lastMessage = message;
        // Ids are recorded only while a chat screen listens, because only its loaded pages are
        // shifted by new messages.
        if (messageListener != null && message.getId() != null) {
            newMessageIds.add(message.getId());
        }
        // The updated time always follows the newest message, so the conversation moves in the
        // list on every send or receive.
        conversationData.setUpdated(message.getCreated() != null ? message.getCreated() : new Date());
        if (!tempConversation) {
            saveData();
        }
    }

    /**
     * 临时会话收发第一条消息时保存进会话列表
     */
    private void saveIfTemp() {
        if (!tempConversation) {
            return;
        }
        // The flag is cleared before saving so later calls to onNewMessage and updatePosition save
        // as well; onConversationAdd fires only once.
        tempConversation = false;
        saveData();
        if (conversationListener != null) {
            conversationListener.onConversationAdd(this);
        }
    }

    private void onMessageWithdraw(Message message) {
        // The withdraw notice's content holds the id of the message to remove.
        String withdrawId = message.getContent();
        if (TextUtils.isEmpty(withdrawId)) {
            return;
        }
        // A stub with only the id goes through deleteMessage, so offsets, preview and unread count
        // update as for a user deletion.
        Message withdraw = new Message();
        withdraw.setId(withdrawId);
        deleteMessage(withdraw);
    }

    /**
     * 对方的已读回执：与本地自己发出的消息同 id
     */
    private boolean onReadAck(Message message) {
        // Returning false means the message is not an ack and is handled as a normal incoming
        // message.
        if (TextUtils.isEmpty(message.getId())) {
            return false;
        }
        Message local;
        try {
            local = DBManager.getInstance().getDaoSession().getMessageDao().load(message.getId());
        } catch (Exception e) {
            // A failed lookup is treated as no match, so the message is stored as a normal
            // incoming one.
            return false;
        }
        // Only a stored message sent by the logged-in user can be acknowledged; a received message
        // with a known id is processed as new.
        if (local == null || !isSendMessage(local)) {
            return false;
        }
        local.setReadState(Constant.MESSAGE_READ_STATE_READ);
        messageHandler.setLocalMessageRead(local.getId());
        // The preview may be a different object from the loaded row, so it is updated separately.
        if (lastMessage != null && TextUtils.equals(lastMessage.getId(), local.getId())) {
            lastMessage.setReadState(Constant.MESSAGE_READ_STATE_READ);
        }
        if (messageListener != null) {
            messageListener.onMessageReadStateChange(local);
        }
        return true;
    }

    private void sendReadAck(Message message) {
        try {
            // A clone is sent so the message shown on screen keeps its own sender and recipient.
            Message ack = (Message) message.clone();
            // Sender and recipient are swapped so the ack goes back to the message's sender.
            ack.setFromId(message.getToId());
            ack.setToId(message.getFromId());
            ack.setReadState(Constant.MESSAGE_READ_STATE_READ);
            messageHandler.sendMessageReadAck(ack);
        } catch (CloneNotSupportedException e) {
            // A failed clone is printed and no ack is sent.
            e.printStackTrace();
        }
    }

    protected static boolean isSendMessage(Message message) {
        String loginId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        // A message with no fromId counts as received.
        return message.getFromId() != null && message.getFromId().equals(loginId);
    }

    /**
     * 会话界面（聊天列表、通知列表）的消息回调
     */
    public interface MessageListener {

        void onReceiveMessage(Message message);

        /**
         * Follows onPullDownLoadMoreLocalMessage when that page is empty.
         */
        void onNoMorePullDownMessage();

        /**
         * Receives an empty list when no newer messages remain; no separate end callback exists
         * for this direction.
         */
        void onPullUpLoadMoreLocalMessage(List<Message> messages);

        void onPullDownLoadMoreLocalMessage(List<Message> messages);

        void onMessageDelete(Message message);

        void onDeleteAllMessage();

        void onMessageSendStateChange(Message message);

        void onMessageReadStateChange(Message message);

        void onTargetUserInfoRefresh(User targetUser);
    }

    /**
     * 会话未读数的监听
     */
    public interface MessageUnReadCountListener
            extends com.ralneria.coolplay.im.conversation.MessageUnReadCountListener {
    }
}

/*
 * Keeps the in-memory conversation lists and fills them at construction from persisted
 * conversation rows. Incoming one-to-one messages and notify messages are routed to their
 * conversations, creating a conversation when none exists. Outgoing messages are tracked in a
 * sending list and a failed list, and the failed ones are resent when the connection returns. The
 * service listens both to MessageHandlerImpl for send-state events and to each conversation for
 * its events, and it passes conversation events on to at most one outer listener.
 */
package com.ralneria.coolplay.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.greendao.ConversationDataDao;
import com.ralneria.coolplay.im.conversation.AdvertisementNotifyConversation;
import com.ralneria.coolplay.im.conversation.ContactNotifyConversation;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.im.conversation.SystemNotifyConversation;
import com.ralneria.coolplay.im.conversation.TaskNotifyConversation;
import com.ralneria.coolplay.im.conversation.TransferAuthorityConversation;
import com.ralneria.coolplay.im.conversation.WithdrawNotifyConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationService
        implements
        MessageHandlerImpl.MessageStateChangeListener,
        ConversationListener{

    private static final String TAG = "ConversationService";

    private Context context;

    private Conversation.MessageUnReadCountListener messageUnReadCountListener;


    //这三个集合都是无序的，如果操作元素的时候影响到了排列顺序，自行排序
    //会话集合
    private List<Conversation> conversationList = new ArrayList<>();
    //系统通知会话
    private List<SystemNotifyConversation> notifyConversationList = new ArrayList<>();
    //发送失败的消息，先存起来，等重连上了，挨个重发
    private List<Message> sendFailMessageList = new ArrayList<>();
    //正在发送的消息
    private List<Message> sendingMessageList = new ArrayList<>();
    //缓存一个临时的会话对象，会话被删除后也缓存在这里
    private Conversation tempConversation;
    /**
     * Set in init and used only there.
     */
    private ConversationDataDao conversationDao;

    //会话通知
    private ConversationListener conversationListener;
    //消息管理
    private MessageHandlerImpl messageHandler;


    /**
     * init runs right away and queries the database through DBManager, so DBManager must already
     * be able to give a DAO session.
     */
    public ConversationService(Context context, Conversation.MessageUnReadCountListener messageUnReadCountListener) {
        this.context = context;
        this.messageUnReadCountListener = messageUnReadCountListener;
        init();

    }

    /**
     * C2C rows become plain Conversations with this service as listener. Other types go through
     * getNotifyConversation, which also registers them in notifyConversationList, so later notify
     * messages of the same type reach the same object. The final order of the rows comes from
     * ConversationData's own compareTo, applied after the descending query.
     */
    private void init() {
        messageHandler = new MessageHandlerImpl(context, this);
        conversationDao = DBManager.getInstance().getDaoSession().getConversationDataDao();
        List<ConversationData> conversationDataList = conversationDao.queryBuilder().orderDesc(ConversationDataDao.Properties.Updated).list();
        Collections.sort(conversationDataList);
        for (ConversationData conversationData : conversationDataList) {
            if (conversationData.getType() == Constant.CONVERSATION_TYPE_C2C) {
                Conversation conversation = new Conversation(conversationData, messageHandler, messageUnReadCountListener);
                conversation.setConversationListener(this);
                conversationList.add(conversation);
            } else {
                SystemNotifyConversation conversation = getNotifyConversation(conversationData);
                conversationList.add(conversation);
            }
        }
        // This replaces the empty list with the stored failed or still-sending messages, so that
        // onConnectSuccess resends them.
        sendFailMessageList = messageHandler.loadSentFailOrSendingMessageList();

    }

    /**
     * Only entries at DEFAULT_POSITION move. For such an entry at index i, j scans from the end
     * back to i+1, and each dated entry updated later than it (or any dated entry, if its own date
     * is null) is moved to index i, which pushes the others back.
     */
    private void sortByUpdated(List<ConversationData> list) {
        for (int i = 0; i< list.size(); i++) {
            ConversationData conversationData = list.get(i);
            if (conversationData.getPosition() == ConversationData.DEFAULT_POSITION) {
                Date updated = conversationData.getUpdated();
                for (int j = list.size() - 1; j >= 0 && i != j; j--) {
                    ConversationData other = list.get(j);
                    Date tarUpdated = other.getUpdated();
                    if (tarUpdated == null) {
                        continue;
                    }
                    if (updated == null || tarUpdated.after(updated)) {
                        list.add(i, list.remove(j));
                    }

                }
            }
        }
    }

    //网络连上后重新发送失败的消息
    public void onConnectSuccess() {
        // Each message is taken off the front before it is sent. If one send throws, the loop
        // ends, that message has already left the list, and the messages after it stay queued.
        Log.i(TAG, "onConnectSuccess: im链接成功, 当前消息发送失败集合的长度是 " + sendFailMessageList.size());
        try {
            while (sendFailMessageList.size() > 0) {
                Message message = sendFailMessageList.remove(0);
                Log.d(TAG, "onConnectSuccess: 消息重发"+message.getId()+"  当前消息发送失败集合的长度是 " + sendFailMessageList.size());
                messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取单聊会话
    public Conversation getC2cConversation(String userId){
        return getC2cConversation(userId, false);
    }

    //获取单聊会话，不存在则新建临时会话；toSave 为 true 时把会话保存进会话集合
    private synchronized Conversation getC2cConversation(String userId, boolean toSave) {
        // A stored conversation is matched by CId, and the match gets its toUserId refreshed. The
        // cached temp conversation is matched by toUserId instead.
        for (final Conversation conversation: conversationList) {
            if (conversation.getCId().equals(userId)) {
                conversation.setToUserId(userId);
                return conversation;
            }
        }
        if (tempConversation != null && TextUtils.equals(tempConversation.getToUserId(), userId)) {
            if (toSave) {
                //保存数据到内存列表
                saveConversation(tempConversation);
            }
            return tempConversation;
        } else {
            // A miss on both replaces any earlier temp conversation with a new unsaved one for
            // this user.
            tempConversation = new Conversation(userId, Constant.CONVERSATION_TYPE_C2C, messageHandler, messageUnReadCountListener);
            tempConversation.setConversationListener(this);
        }
        // After a save, tempConversation still points at the saved object, but later lookups find
        // it first in conversationList.
        if (toSave) {
            //保存数据到内存列表
            saveConversation(tempConversation);
        }
        return tempConversation;
    }

    //获取单聊会话对象，如果不存在，则为null
    public Conversation getExistC2cConversation(String userId){
        // Same lookup as getC2cConversation, except it never creates a conversation. This means a
        // conversation that was just deleted and cached as temp is still returned.
        for (final Conversation conversation: conversationList) {
            if (conversation.getCId().equals(userId)) {
                conversation.setToUserId(userId);
                return conversation;
            }
        }
        if (tempConversation != null && TextUtils.equals(tempConversation.getToUserId(), userId)) {
            return tempConversation;
        }
        return null;
    }

    /**
     * No duplicate check is made here; both callers reach it only after the conversationList scan
     * has missed.
     */
    private void saveConversation(Conversation conversation) {
        conversationList.add(conversation);
        conversation.saveData();
        conversation.setTempConversation(false);

        if (conversationListener != null) {
            conversationListener.onConversationAdd(conversation);
        }
    }

    /**
     * The deleted object is kept as the temp conversation, so a later lookup for the same user
     * reuses it instead of building a new one.
     */
    public void deleteConversation (Conversation conversation) {
        //把这个会话对象的消息列表清空
        conversation.deleteAllMessage();
        conversationList.remove(conversation);

        tempConversation = conversation;
        tempConversation.setTempConversation(true);

        conversation.deleteData();

        if (conversationListener != null) {
            conversationListener.onConversationRemove(conversation);
        }
    }

    public void deleteConversation(String userId) {
        Conversation conversation = getExistC2cConversation(userId);
        if (conversation != null) {
            deleteConversation(conversation);
        }
    }

    //收到c2c消息后的响应
    public synchronized void distributeC2CMessage(Message message) {
        // toSave is true, so the first message from an unknown sender creates the conversation,
        // persists it and fires onConversationAdd.
        Conversation conversation = getC2cConversation(message.getFromId(), true);
        conversation.receivedMessage(message);
        // Subtype 8 messages still reach the conversation but do not trigger a message-change
        // notice.
        if (conversationListener != null && message.getSubType() != 8) {
            conversationListener.onMessageChange(conversation);
        }
    }

    public void distributeNotifyMessage(Message message) {
        if (message == null) {
            return;
        }

        Integer type = message.getType();
        if (type == null) {
            Log.e(TAG, "distributeNotifyMessage: 消息没有分类，，，" + message.toString());
            return;
        }

        // Maps each notify message type to its conversation type. Other types, including ones that
        // would match the withdraw conversation, are logged and dropped.
        switch (type) {
            case Constant.NOTIFY_MESSAGE_SYSTEM:
                SystemNotifyConversation system = getNotifyConversation(Constant.CONVERSATION_TYPE_SYSTEM);
                system.receivedMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE_CONTACT:
                SystemNotifyConversation contact = getNotifyConversation(Constant.CONVERSATION_TYPE_CONTACT);
                contact.receivedMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE_ADVERTISEMENT:
                SystemNotifyConversation advertisement = getNotifyConversation(Constant.CONVERSATION_TYPE_ADVERTISEMENT);
                advertisement.receivedMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE_TASK:
                SystemNotifyConversation task = getNotifyConversation(Constant.CONVERSATION_TYPE_TASK);
                task.receivedMessage(message);
                break;
            case Constant.NOTIFY_MESSAGE_TRANSFER_AUTHORITY:
                SystemNotifyConversation authority = getNotifyConversation(Constant.CONVERSATION_TYPE_TRANSFER_AUTHORITY);
                authority.receivedMessage(message);
                break;
            default:
                Log.e(TAG, "distributeNotifyMessage: 有消息类型没处理" + message.toString());
        }

    }

    public SystemNotifyConversation getNotifyConversation(Integer type) {
        // The new data object is used only when no conversation of this type exists yet; otherwise
        // the existing conversation is returned and the data is thrown away.
        ConversationData conversationData = new ConversationData("" + type, 0, type.intValue());
        return getNotifyConversation(conversationData);
    }

    private SystemNotifyConversation getNotifyConversation(ConversationData conversationData) {
        int type = conversationData.getType();
        for (SystemNotifyConversation notifyConversation : notifyConversationList) {
            if (notifyConversation.getType() == type) {
                return notifyConversation;
            }
        }
        // Types without a dedicated subclass, the system type among them, fall to the default
        // branch and get a plain SystemNotifyConversation.
        SystemNotifyConversation conversation = null;
        switch (type) {
            case Constant.CONVERSATION_TYPE_CONTACT:
                conversation = new ContactNotifyConversation(context, conversationData, messageHandler, messageUnReadCountListener);
                break;
            case Constant.CONVERSATION_TYPE_TASK:
                conversation = new TaskNotifyConversation(context, conversationData, messageHandler, messageUnReadCountListener);
                break;
            case Constant.CONVERSATION_TYPE_ADVERTISEMENT:
                conversation = new AdvertisementNotifyConversation(context, conversationData, messageHandler, messageUnReadCountListener);
                break;
            case Constant.CONVERSATION_TYPE_WITHDRAW:
                conversation = new WithdrawNotifyConversation(context, conversationData, messageHandler, messageUnReadCountListener);
                break;
            case Constant.CONVERSATION_TYPE_TRANSFER_AUTHORITY:
                conversation = new TransferAuthorityConversation(context, conversationData, messageHandler, messageUnReadCountListener);
                break;
            default:
                conversation = new SystemNotifyConversation(context, conversationData, messageHandler, messageUnReadCountListener);

        }
        conversation.setConversationListener(this);
        // Conversations created here go only into notifyConversationList; init is the one caller
        // that also adds them to conversationList.
        notifyConversationList.add(conversation);
        return conversation;
    }

    public void setConversationListener(ConversationListener conversationListener) {

        this.conversationListener = conversationListener;
    }

    public void onMessageSendSuccess(String messageId) {
        // An acknowledgement for an id that is not in the sending list, for example a repeated
        // one, is logged and ignored.
        Message message = removeInSendMessageList(messageId);

        if(message == null) {
            Log.e(TAG, "onMessageSendSuccess: 从消息发送队列中没有找到对应的消息  messageId："+messageId);
            return;
        }

        // A subtype 8 message is deleted from storage on success instead of being marked as sent.
        if (message.getSubType() == 8) {
            messageHandler.deleteMessage(messageId);
            return;
        }

        // The in-memory conversation is updated first, and then the new state is persisted through
        // the handler.
        message.setSendState(Constant.IM_SEND_STATE_SUCCESS);
        onMessageSendStateChange(message);
        messageHandler.setMessageSendState(message);
    }

    public void onMessageSendFail(String messageId) {
        Message message = removeInSendMessageList(messageId);
        if(message == null) {
            Log.w(TAG, "onMessageSendFail: 从消息发送队列中没有找到对应的消息 messageId： "+messageId);
            return;
        }
        message.setSendState(Constant.IM_SEND_STATE_FAIL);
        // Added by id without duplicates, so that onConnectSuccess resends it once.
        addInSendFailMessageList(message);
        // Per the comment below, subtype 8 is persisted only on failure, and no conversation
        // update follows.
        if (message.getSubType() == 8) {
            //撤回取消不需要成功就持久化，失败后再保存
            messageHandler.saveMessage(message);
            return;
        }

        onMessageSendStateChange(message);
        messageHandler.setMessageSendState(message);
    }

    //add by interface MessageStateChangeListener
    @Override
    public void onMessageSendFail(Message message) {
        // Delegates by id, so a message that is not in the sending list is ignored here too.
        onMessageSendFail(message.getId());
    }

    //add by interface MessageStateChangeListener
    @Override
    public void onMessageSend(Message message) {
        // Registers the message so that a later acknowledgement by id can find it. No duplicate
        // check is made.
        sendingMessageList.add(message);
        Log.d(TAG, "onMessageSend: 添加消息进消息发送集合 消息id: "+ message.getId() + "   ,消息发送集合长度是：" + sendingMessageList.size());
    }

    //add by interface MessageStateChangeListener
    @Override
    public void onMessageSendSuccess(Message message) {
        // Unlike the id-based variant, this removes the message from the failed list and leaves
        // the sending list alone.
        removeInSendFailMessageList(message);

        if (message.getSubType() == 8) {
            messageHandler.deleteMessage(message.getId());
            return;
        }

        message.setSendState(Constant.IM_SEND_STATE_SUCCESS);
        onMessageSendStateChange(message);
        messageHandler.setMessageSendState(message);
    }

    private void onMessageSendStateChange(Message message) {
        // Looks up by recipient with toSave true, so a state change on a message sent to an
        // unsaved temp conversation adds that conversation to the list.
        Conversation conversation = getC2cConversation(message.getToId(), true);
        conversation.updateMessageSendState(message);
        if (conversationListener != null) {
            conversationListener.onMessageChange(conversation);
        }
    }

    private void addInSendFailMessageList(Message message) {
        // Linear scan by id; a message already present is logged and not added again.
        for (int i = 0; i< sendFailMessageList.size(); i++) {
            if (TextUtils.equals(sendFailMessageList.get(i).getId(), message.getId())) {
                Log.e(TAG, "addInSendFailMessageList: 出现重复添加的发送失败消息");
                return;
            }
        }
        sendFailMessageList.add(message);
        Log.d(TAG, "addInSendFailMessageList: 添加进消息发送   ***失败***  集合的消息id:"+message.getId()+"  当前消息发送 ***失败*** 集合的长度为："+sendFailMessageList.size());
    }

    private void removeInSendFailMessageList(Message message) {
        removeInSendFailMessageList(message.getId());
    }

    private Message removeInSendFailMessageList(String messageId) {
        // Removes and returns the first entry with this id, or null if none has it.
        for (int i = 0; i< sendFailMessageList.size(); i++) {
            if (TextUtils.equals(sendFailMessageList.get(i).getId(), messageId)) {
                return sendFailMessageList.remove(i);
            }
        }
        return null;
    }

    private Message removeInSendMessageList(String messageId) {
        Message cur = null;
        // Only the first matching entry is removed; the size is logged whether or not anything
        // matched.
        for (int i = 0; i< sendingMessageList.size(); i++) {
            if (TextUtils.equals(sendingMessageList.get(i).getId(), messageId)) {
                cur = sendingMessageList.remove(i);
                break;
            }
        }
        Log.d(TAG, "removeInSendMessageList: 从消息发送集合移除的消息id :"+messageId + ",  消息发送集合长度是：" + sendingMessageList.size());
        return cur;
    }

    public void removeConversationListener() {
        conversationListener = null;
        // Only conversations in conversationList are detached.
        for (Conversation conversation : conversationList) {
            conversation.removeConversationListener();
        }

    }

    public List<Conversation> getConversationList() {
        // Returns the live list rather than a copy, so changes made by a caller affect this
        // service.
        return conversationList;
    }

    @Override
    public void onConversationAdd(Conversation conversation) {
        // Forwarded to the outer listener only when the conversation was not already in the list,
        // which avoids duplicate add notices.
        if (!conversationList.contains(conversation)) {
            conversationList.add(conversation);

            if (conversationListener != null) {
                conversationListener.onConversationAdd(conversation);
            }
        }

    }

    @Override
    public void onConversationRemove(Conversation conversation) {
        // Same steps as deleteConversation except that the message list is not cleared, since the
        // conversation raised this event itself.
        conversationList.remove(conversation);

        tempConversation = conversation;
        tempConversation.setTempConversation(true);
        conversation.deleteData();

        if (conversationListener != null) {
            conversationListener.onConversationRemove(conversation);
        }
    }

    @Override
    public void onConversationChange(Conversation conversation) {
        // This pass-through and the ones below do nothing when no outer listener is set.
        if (conversationListener != null) {
            conversationListener.onConversationChange(conversation);
        }
    }

    @Override
    public void onMessageChange(Conversation conversation) {
        if (conversationListener != null) {
            conversationListener.onMessageChange(conversation);
        }
    }

    @Override
    public void onUserInfoChange(Conversation conversation) {
        if (conversationListener != null) {
            conversationListener.onUserInfoChange(conversation);
        }

    }
}

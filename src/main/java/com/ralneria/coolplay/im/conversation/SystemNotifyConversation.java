package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.SystemNotifyActivity;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.MessageHandler;
import com.ralneria.coolplay.utils.IDUtils;

import java.util.Date;

/**
 * 系统通知会话（类型 4），也是其他通知会话（联系人、任务、广告位、提现、权限转让）的父类。
 * 收到的通知保存进数据库并显示在通知界面，cId 是会话类型的字符串（如 "4"）。
 */
public class SystemNotifyConversation extends Conversation {
    private static final String TAG = "SystemNotifyConversati";

    protected Context context;
    protected LocalBroadcastManager broadcastManager;

    private SystemNotifyListener systemNotifyListener;

    public SystemNotifyConversation(Context context, ConversationData cd, MessageHandler messageHandler,
                                    MessageUnReadCountListener unReadCountListener) {
        super(cd, messageHandler, unReadCountListener);
        this.context = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 收到通知：保存并刷新界面
     */
    @Override
    public void receivedMessage(Message message) {
        if (message == null) {
            return;
        }
        Log.d(TAG, "receivedMessage: 收到系统通知 " + message.toString());
        saveMessageAndRefreshView(message);
    }

    /**
     * 保存通知消息，显示到通知界面，更新会话列表和未读数
     */
    protected void saveMessageAndRefreshView(Message message) {
        if (TextUtils.isEmpty(message.getId())) {
            message.setId(IDUtils.genOrderItemId());
        }
        message.setcId(cId);
        if (message.getCreated() == null) {
            message.setCreated(new Date());
        }
        //通知界面正在显示时直接记为已读
        boolean showing = !activityInBackstage && messageListener != null;
        message.setReadState(showing ? Constant.MESSAGE_READ_STATE_READ : Constant.MESSAGE_READ_STATE_UNREAD);
        messageHandler.saveMessage(message);
        onNewMessage(message);

        if (messageListener != null) {
            messageListener.onReceiveMessage(message);
        }
        if (conversationListener != null) {
            conversationListener.onConversationAdd(this);
            conversationListener.onMessageChange(this);
        }
        if (!showing) {
            messageHandler.vibrateAndPlayTone();
        }
        queryUnReadCount();
    }

    /**
     * 通知的内容被其他界面修改了（已经保存），刷新通知界面中的这一条
     */
    public void messageChange(Message message) {
        if (message == null) {
            return;
        }
        if (lastMessage != null && TextUtils.equals(lastMessage.getId(), message.getId())) {
            lastMessage = message;
        }
        if (systemNotifyListener != null) {
            systemNotifyListener.onMessageChange(message);
        }
    }

    public void setSystemNotifyListener(SystemNotifyListener systemNotifyListener) {
        this.systemNotifyListener = systemNotifyListener;
    }

    @Override
    public void clear() {
        super.clear();
        systemNotifyListener = null;
    }

    /**
     * 通知界面回到前台时，所有通知记为已读
     */
    @Override
    public void setActivityInBackstage(boolean activityInBackstage) {
        this.activityInBackstage = activityInBackstage;
        if (!activityInBackstage && unReadCount > 0) {
            messageHandler.setMessageReadByConversationId(cId);
            queryUnReadCount();
        }
    }

    /**
     * 余额等用户信息可能已经变化，从服务器同步
     */
    protected void syncUserInfo() {
        Helper.getInstance().syncUserInfo();
    }

    @Override
    public void openConversation(Context context) {
        markAllRead();
        Intent intent = new Intent(context, SystemNotifyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开通知界面前，把未读的通知记为已读
     */
    protected void markAllRead() {
        if (unReadCount > 0) {
            if (unReadCountListener != null) {
                unReadCountListener.onReadCountReduce(unReadCount);
            }
            messageHandler.setMessageReadByConversationId(cId);
            unReadCount = 0;
        }
    }

    @Override
    public String getContent() {
        if (lastMessage == null || lastMessage.getContent() == null) {
            return "";
        }
        return lastMessage.getContent();
    }

    @Override
    public String getTitle() {
        return "系统通知";
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.ic_launcher;
    }

    /**
     * 通知界面中的通知被其他界面修改时的回调
     */
    public interface SystemNotifyListener {
        void onMessageChange(Message message);
    }
}

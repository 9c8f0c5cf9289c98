package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.TransferAuthorityNotifyActivity;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.im.MessageHandler;

/**
 * 权限转让通知会话（类型 6）：话题管理权限转让的请求和结果
 */
public class TransferAuthorityConversation extends SystemNotifyConversation {

    public TransferAuthorityConversation(Context context, ConversationData cd, MessageHandler messageHandler,
            MessageUnReadCountListener unReadCountListener) {
        super(context, cd, messageHandler, unReadCountListener);
    }

    @Override
    public void openConversation(Context context) {
        markAllRead();
        Intent intent = new Intent(context, TransferAuthorityNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getTitle() {
        return "权限转让通知";
    }
}

package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.TaskNotifyActivity;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.im.MessageHandler;

/**
 * 任务通知会话（类型 2）：悬赏任务的领取、取消、验收等通知
 */
public class TaskNotifyConversation extends SystemNotifyConversation {

    public TaskNotifyConversation(Context context, ConversationData cd, MessageHandler messageHandler,
            MessageUnReadCountListener unReadCountListener) {
        super(context, cd, messageHandler, unReadCountListener);
    }

    @Override
    public void openConversation(Context context) {
        markAllRead();
        Intent intent = new Intent(context, TaskNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getTitle() {
        return "任务通知";
    }
}

/*
 * Shows task notifications through the SystemNotifyActivity flow. It only selects the task notify
 * conversation and builds a TaskNotifyAdapter over the shared notifyList.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.TaskNotifyAdapter;

public class TaskNotifyActivity extends SystemNotifyActivity {

    public static final int REQUEST_CODE_TO_TASK_DETAIL = 2;

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_TASK);
        adapter = new TaskNotifyAdapter(this, notifyList, this);
    }
}

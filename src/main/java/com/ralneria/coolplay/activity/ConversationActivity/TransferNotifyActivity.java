/*
 * Shows transfer notifications through the SystemNotifyActivity flow. It selects the withdraw
 * notify conversation and builds a TransferNotifyAdapter over the shared notifyList.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.TransferNotifyAdapter;

/**
 * 转账通知
 */
public class TransferNotifyActivity extends SystemNotifyActivity {

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_WITHDRAW);
        adapter = new TransferNotifyAdapter(this, notifyList, this);
    }
}

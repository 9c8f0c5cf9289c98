/*
 * Shows transfer-authority notifications through the SystemNotifyActivity flow. It only selects
 * that notify conversation and builds a TransferAuthorityNotifyAdapter over the shared notifyList.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.TransferAuthorityNotifyAdapter;

public class TransferAuthorityNotifyActivity extends SystemNotifyActivity {

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_TRANSFER_AUTHORITY);
        adapter = new TransferAuthorityNotifyAdapter(this, notifyList, this);
    }
}

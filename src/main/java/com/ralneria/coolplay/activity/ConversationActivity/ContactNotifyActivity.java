/*
 * Shows contact notifications. The parent SystemNotifyActivity drives loading, listening and
 * deletion, and this subclass only selects the contact notify conversation and its message
 * adapter.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.ContactMessageAdapter;

/*
    联系人通知
 */
public class ContactNotifyActivity extends SystemNotifyActivity {

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_CONTACT);
        adapter = new ContactMessageAdapter(this, notifyList, this);
    }
}

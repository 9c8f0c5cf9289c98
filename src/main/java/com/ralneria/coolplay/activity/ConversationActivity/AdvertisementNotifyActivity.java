/*
 * Shows advertisement notifications by reusing the whole SystemNotifyActivity flow. Only
 * initConversation changes: it selects the advertisement notify conversation and builds an
 * AdvertisementNotifyAdapter over the shared notifyList.
 */
package com.ralneria.coolplay.activity.ConversationActivity;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.AdvertisementNotifyAdapter;

public class AdvertisementNotifyActivity extends SystemNotifyActivity {
    public static final int REQUEST_CODE_TO_INCREASE_DEPOSIT = 0;
    public static final int REQUEST_CODE_TO_SET_ADVERTISEMENT = 1;

    @Override
    protected void initConversation() {
        conversation = conversationService.getNotifyConversation(Constant.CONVERSATION_TYPE_ADVERTISEMENT);
        // The activity is passed as the interaction listener, so long-press deletion is handled by
        // the parent.
        adapter = new AdvertisementNotifyAdapter(this, notifyList, this);
    }
}

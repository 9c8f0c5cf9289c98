package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.TransferNotifyActivity;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.im.MessageHandler;

/**
 * 提现通知会话（类型 5）：用户提现申请和处理结果的通知
 */
public class WithdrawNotifyConversation extends SystemNotifyConversation {

    public WithdrawNotifyConversation(Context context, ConversationData cd, MessageHandler messageHandler,
            MessageUnReadCountListener unReadCountListener) {
        super(context, cd, messageHandler, unReadCountListener);
    }

    @Override
    public void openConversation(Context context) {
        markAllRead();
        Intent intent = new Intent(context, TransferNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.tx_withdraw_2;
    }

    @Override
    public String getTitle() {
        return "提现通知";
    }
}

/*
 * Conversation entry for advertisement-slot push notifications, built on SystemNotifyConversation.
 * receivedMessage parses the push's extra JSON and can store up to two notices: one when the
 * amount exceeds the deposit, and one when neither a video nor a picture is set. getContent turns
 * the last message's subtype into a summary line. Unread counts come from messageHandler under the
 * "3" key and are reported to the listener as differences. Opening the conversation marks it read
 * and starts AdvertisementNotifyActivity.
 */
package com.ralneria.coolplay.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ConversationActivity.AdvertisementNotifyActivity;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.ConversationData;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.im.MessageHandler;
import com.ralneria.coolplay.utils.IDUtils;

/**
 * 推送消息对话
 */
public class AdvertisementNotifyConversation extends SystemNotifyConversation {
    private static final String TAG = "AdvertisementMessageCon";

    public AdvertisementNotifyConversation(Context context, ConversationData cd,
                                           MessageHandler messageHandler, MessageUnReadCountListener unReadCountListener) {
        super(context, cd, messageHandler, unReadCountListener);
    }

    @Override
    public void receivedMessage(com.ralneria.coolplay.domain.Message message) {
        Log.d(TAG, "onPushMessage: 收到广告位竞价成功推送消息");
        // Called before parsing, so it runs even when the extra does not yield an advertisement.
        syncUserInfo();

        //解析广告位数据
        Advertisement advertisement = JSONObject.parseObject(message.getExtra(), Advertisement.class);
        if (advertisement == null) {
            return;
        }

        // compareTo above zero means the amount is strictly greater than the deposit, so equal
        // values store nothing here. For example, amount 100 with deposit 80 stores a
        // deposit-not-enough notice. The incoming message itself is changed and saved under a
        // freshly generated id.
        if (advertisement.getAmount().compareTo(advertisement.getDeposit()) > 0) {
            message.setSubType(Constant.PUSH_MESSAGE_ADVERTISEMENT_DEPOSIT_NOT_ENOUGH);
            message.setId(IDUtils.genOrderItemId());
            saveMessageAndRefreshView(message);
        }

        // Checked independently of the deposit case, so one push can produce two notices. A clone
        // is saved so the notice stored above keeps its own subtype, and each notice gets its own
        // generated id.
        if (TextUtils.isEmpty(advertisement.getVideo()) && TextUtils.isEmpty(advertisement.getPicture())) {
            try {
                com.ralneria.coolplay.domain.Message mc = (com.ralneria.coolplay.domain.Message) message.clone();
                mc.setSubType(Constant.PUSH_MESSAGE_ADVERTISEMENT_NEED_SET_SHOW_CONTENT);
                mc.setId(IDUtils.genOrderItemId());
                saveMessageAndRefreshView(mc);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void queryUnReadCount() {
        // Only the difference from the cached unReadCount is reported: a cached 2 and a current 5
        // sends onReadCountAdd(3). With no listener the cache stays unchanged, so a later call
        // that has a listener reports the full accumulated difference.
        int currentCount = messageHandler.queryUnreadCount("3");
        if (currentCount > unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountAdd(currentCount - unReadCount);
            Log.d(TAG, "queryUnReadCount: 广告推送消息未读数增加" + (currentCount - unReadCount));
            unReadCount = currentCount;
        } else if (currentCount < unReadCount && unReadCountListener != null) {
            unReadCountListener.onReadCountReduce(unReadCount - currentCount);
            Log.d(TAG, "queryUnReadCount: 广告推送消息未读数减少" + (unReadCount - currentCount));
            unReadCount = currentCount;
        }
    }


    @Override
    public String getContent() {
        // Subtypes other than the two advertisement notices give an empty summary.
        if (lastMessage == null) {
            return "";
        }
        if (lastMessage.getSubType() == Constant.PUSH_MESSAGE_ADVERTISEMENT_DEPOSIT_NOT_ENOUGH) {
            return "广告位保证金不足";
        }

        if (lastMessage.getSubType() == Constant.PUSH_MESSAGE_ADVERTISEMENT_NEED_SET_SHOW_CONTENT) {
            return "广告位没有设置展示内容";
        }

        return "";
    }

    @Override
    public void openConversation(Context context) {
        // Reports the whole cached count as read and zeroes it before starting the activity; when
        // the count is already zero, nothing is written to the message store.
        if (unReadCount > 0) {
            if (unReadCountListener != null) {
                unReadCountListener.onReadCountReduce(unReadCount);
            }
            messageHandler.setMessageReadByConversationId(cId);
            unReadCount = 0;
        }

        Intent intent = new Intent(context, AdvertisementNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.tx_advertisement_icon;
    }

    @Override
    public String getTitle() {
        return "广告位通知";
    }
}

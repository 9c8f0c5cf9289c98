/*
 * Shows a coin transfer whose content JSON is a CoinTransfer. The greeting depends on the
 * direction, while the amount is formatted into the same string for both directions. Tapping opens
 * CoinTransferDetailActivity with the parsed transfer.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.CoinTransferDetailActivity;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.utils.Utils;

/**
 * 转账
 */
public class ChatRowTransfer extends BaseChatRow {


    private TextView mTvGreeting;
    private TextView tvTransferReceive;
    /**
     * Re-parsed on every bind and reused by the click handler, so the detail screen gets the bound
     * message's transfer.
     */
    private CoinTransfer transfer;

    public ChatRowTransfer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onInflateView() {

    }

    @Override
    protected void onFindViewById(View view) {
        mTvGreeting = view.findViewById(R.id.tv_money_greeting);
        tvTransferReceive = view.findViewById(R.id.tv_transfer);
    }

    @Override
    protected void onSetUpView() {
        transfer = JSONObject.parseObject(message.getContent(), CoinTransfer.class);
        mTvGreeting.setText(isSendMessage? R.string.transfer_msg_send : R.string.transfer_msg_receive);
        tvTransferReceive.setText(String.format(context.getString(R.string.msg_transfer_from_you), Utils.moneyFormat(transfer.getAmount())));
        // For a received unread transfer, the row reports it read and then starts Helper's user
        // info sync. Both happen only when a callback is set, and again on each bind while the
        // message stays unread.
        if (!isSendMessage && message.getReadState() == Constant.MESSAGE_READ_STATE_UNREAD) {
            if (chatRowCallBack != null){
                chatRowCallBack.onMessageRead(message);
                Helper.getInstance().syncUserInfo();
            }

        }
    }

    @Override
    protected void onBubbleClick() {
        activity.startActivity(new Intent(context, CoinTransferDetailActivity.class)
                .putExtra("EXTRA_TRANSFER_INFO", transfer));
    }
}

/*
 * Shows a red-packet message whose content JSON is a Coupon: the greeting and a claim label come
 * from the coupon, and on sent packets the status text shows whether it was claimed or has
 * expired. Tapping opens the coupon detail screen for the sender or for an already-received
 * packet. Otherwise it opens RedPacketDialogFragment, whose callbacks write the updated coupon
 * back into the message content, persist it and rebind the row, so onSetUpView parses the new
 * state.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.fragment.RedPacketDialogFragment;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * 红包
 */
public class ChatRowRedPacket extends BaseChatRow {


    /**
     * Parsed from the message on every bind, with the target user and direction attached, and
     * handed to the detail screen and the dialog.
     */
    private Coupon coupon;
    private TextView mTvGreeting;
    private TextView tv_checkRedPacket;

    public ChatRowRedPacket(View itemView) {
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
        tv_checkRedPacket = view.findViewById(R.id.tv_check_red_packet);

    }

    @Override
    protected void onSetUpView() {
        coupon = JSONObject.parseObject(message.getContent(), Coupon.class);
        coupon.setTargetUser(targetUser);
        coupon.setSendMessage(isSendMessage);
        // The greeting passes through Utils.stringFilter before display.
        String greeting = Utils.stringFilter(coupon.getGreeting());
        mTvGreeting.setText(greeting);

        Integer status = coupon.getStatus();
        // With a null status the label is left as it was, which on a recycled row may be the
        // previous message's text.
        if (status != null){
            switch (status) {
                case Constant.COUPON_STATUS_EXPIRED:
                    tv_checkRedPacket.setText(R.string.red_packet_expire);
                    break;
                case Constant.COUPON_STATUS_RECEIVED:
                    tv_checkRedPacket.setText(R.string.red_packet_received);
                    break;
                default:
                    tv_checkRedPacket.setText("查看红包");
                    break;
            }
        }
        handleTextMessage();
    }

    /**
     * Only sent packets set tv_status. A READ state shows 已领取; otherwise the expiry date decides
     * between 已过期 and 未领取, through DateUtils.isExpired with a zero offset in hours. Received
     * packets leave tv_status untouched.
     */
    protected void handleTextMessage() {
        if (isSendMessage) {
            if (message.getReadState() == Constant.MESSAGE_READ_STATE_READ){
                tv_status.setText("已领取");
            }else {
                if (DateUtils.isExpired(coupon.getExpiryDate(),0L, TimeUnit.HOURS)){
                    tv_status.setText("已过期");
                }else {
                    tv_status.setText("未领取");
                }
            }
        }
    }

    @Override
    protected void onBubbleClick() {
        if (isSendMessage) { // 自己点击查看红包详情
            activity.startActivity(new Intent(context, SingleCouponDetailActivity.class)
                    .putExtra("EXTRA_INFO_COUPON", coupon));
        } else { // 对方的消息  自己点击对方的

            // Integer.valueOf(...).equals avoids unboxing the status, so a null status is not
            // taken as received and opens the dialog instead.
            if (Integer.valueOf(Constant.COUPON_STATUS_RECEIVED).equals(coupon.getStatus())){ // 如果已经领取
                activity.startActivity(new Intent(context, SingleCouponDetailActivity.class)
                        .putExtra("EXTRA_INFO_COUPON", coupon));
            }else {
                RedPacketDialogFragment redPacketDialogFragment = RedPacketDialogFragment.newInstance(this.coupon);

                redPacketDialogFragment.show(activity.getSupportFragmentManager(),
                        "RedPacketDialogFragment");
                // The listener is attached after show(). Claim completion also reports the message
                // as read, while expiry only persists and redraws.
                redPacketDialogFragment.setOnFragmentInteractionListener(new RedPacketDialogFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onReceiveCouponComplete(Coupon coupon, boolean hasExpired) {
                        // Storing the returned coupon as the content JSON is what carries the new
                        // status through the rebind that follows.
                        message.setContent(JSONObject.toJSONString(coupon));
                        messageDao.update(message);
                        adapter.notifyItemChanged(getAdapterPosition());
                        if (chatRowCallBack != null) {
                            chatRowCallBack.onMessageRead(message);
                            Log.d(TAG, "onReceiveCouponComplete: 通知红包已经领取");
                        }
                    }
                    /**
                     * 红包已经过期
                     */
                    @Override
                    public void onCouponExpire(Coupon coupon) {
                        message.setContent(JSONObject.toJSONString(coupon));
                        messageDao.update(message);
                        adapter.notifyItemChanged(getAdapterPosition());
                    }

                    // Status changes are ignored here; only completion and expiry update the
                    // message.
                    @Override
                    public void onStatusChange(Integer status) {
                    }
                });
            }



        }
    }

}

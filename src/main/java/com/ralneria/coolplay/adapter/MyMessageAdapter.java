/*
 * Shows a chat conversation with optional loading rows above (header) and below (footer) the
 * messages. getItemViewType turns each message's subtype and direction into a row-type code.
 * onCreateViewHolder inflates the sent or received layout for that code and wraps it in a chat-row
 * holder. onBindViewHolder passes the message, listeners, target user and list index to that row.
 * The showHeader and showFooter flags are shared by every method that converts an adapter position
 * to a message index. They must change only together with the matching notify call, as the show
 * and hide methods do.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.chatRow.BaseChatRow;
import com.ralneria.coolplay.widget.chatRow.ChatRowImage;
import com.ralneria.coolplay.widget.chatRow.ChatRowLocation;
import com.ralneria.coolplay.widget.chatRow.ChatRowRedPacket;
import com.ralneria.coolplay.widget.chatRow.ChatRowText;
import com.ralneria.coolplay.widget.chatRow.ChatRowTransfer;
import com.ralneria.coolplay.widget.chatRow.ChatRowVideo;
import com.ralneria.coolplay.widget.chatRow.ChatRowVoice;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each supported subtype has one code for sent and one for received messages. Every code
     * returned by getItemViewType has a case in onCreateViewHolder.
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;

    public static final int MESSAGE_TYPE_SENT_RED_PACKET = 14;
    public static final int MESSAGE_TYPE_SENT_TRANSFER = 16;

    public static final int MESSAGE_TYPE__RED_PACKET_ACK = 18;

    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_SENT_EXPRESSION = 12;  //表情

    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    public static final int MESSAGE_TYPE_RECV_RED_PACKET = 15;
    private static final int MESSAGE_TYPE_RECV_TRANSFER = 17;

    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    private static final int MESSAGE_TYPE_RECV_EXPRESSION = 13;
    /**
     * Kept apart from the message codes, so header and footer rows get their own layout and
     * holder.
     */
    private static final int ITEM_TYPE_LOADING = 100;

    private static final String TAG = "msg";
    private static final int DEFAULT_LOAD_COUNT = 15;
    private boolean showFooter;
    private boolean showHeader;
    /**
     * Only stored and returned here, for callers to share scroll state through the adapter.
     */
    private boolean scrolling;
    /**
     * The constructor replaces this with the caller's list reference. Callers that change that
     * list must then tell the adapter through a notify call.
     */
    private List<Message> messageList = new ArrayList<>();

    private Context context;
    private User targetUser;
    private LayoutInflater inflater;
    private MessageListItemClickListener itemClickListener;  //消息项点击监听,备用
    private BaseChatRow.ChatRowCallBack chatRowCallBack;    //消息项中的view点击事件监听


    /**
     * Compared with a message's sender id in isSendMessage.
     */
    private String myId;  //登陆用户id

    public MyMessageAdapter(Context context, User targetUser, List<Message> messageList) {
        this.context = context;
        this.targetUser = targetUser;
        this.messageList = messageList;
        inflater = LayoutInflater.from(context);
        // Read once, so a later change of logged-in user is not seen by an existing adapter.
        myId = UserProfileManager.getInstance().getLoginUserInfo().getuId();

    }

    /**
     * The int argument is the row-type code from getItemViewType, not a position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view;
        switch (position) {
            case ITEM_TYPE_LOADING :
                view = inflater.inflate(R.layout.chat_message_load_data_header_layout, viewGroup, false);
                return new LoadingDateViewHolder(view);
            case MESSAGE_TYPE_RECV_TXT:
                view = inflater.inflate(R.layout.ease_row_received_text, viewGroup, false);
                return new ChatRowText(view);
            case MESSAGE_TYPE_SENT_TXT:
                view = inflater.inflate(R.layout.ease_row_sent_text, viewGroup, false);
                return new ChatRowText(view);

            case MESSAGE_TYPE_SENT_IMAGE:
                view = inflater.inflate(R.layout.ease_row_sent_picture, viewGroup, false);
                return new ChatRowImage(view);

            // messages received
            case MESSAGE_TYPE_RECV_IMAGE:
                view = inflater.inflate(R.layout.ease_row_received_picture, viewGroup, false);
                return new ChatRowImage(view);
            case MESSAGE_TYPE_RECV_LOCATION:
                view = inflater.inflate(R.layout.ease_row_received_location, viewGroup, false);
                return new ChatRowLocation(view);
            case MESSAGE_TYPE_RECV_VOICE:
                view = inflater.inflate(R.layout.ease_row_received_voice, viewGroup, false);
                return new ChatRowVoice(view);
            case MESSAGE_TYPE_RECV_VIDEO:
                view = inflater.inflate(R.layout.ease_row_received_video, viewGroup, false);
                return new ChatRowVideo(view);
            case MESSAGE_TYPE_SENT_LOCATION:
                view = inflater.inflate(R.layout.ease_row_sent_location, viewGroup, false);
                return new ChatRowLocation(view);
            case MESSAGE_TYPE_SENT_VOICE:
                view = inflater.inflate(R.layout.ease_row_sent_voice, viewGroup, false);
                return new ChatRowVoice(view);

            case MESSAGE_TYPE_SENT_VIDEO:
                view = inflater.inflate(R.layout.ease_row_sent_video, viewGroup, false);
                return new ChatRowVideo(view);

            case MESSAGE_TYPE_SENT_RED_PACKET:
                view = inflater.inflate(R.layout.em_row_sent_red_packet, viewGroup, false);
                return new ChatRowRedPacket(view);
            case MESSAGE_TYPE_RECV_RED_PACKET:
                view = inflater.inflate(R.layout.em_row_received_red_packet, viewGroup, false);
                return new ChatRowRedPacket(view);

            case MESSAGE_TYPE_SENT_TRANSFER:
                view = inflater.inflate(R.layout.em_row_sent_transfer, viewGroup, false);
                return new ChatRowTransfer(view);

            case MESSAGE_TYPE_RECV_TRANSFER:
                view = inflater.inflate(R.layout.em_row_received_transfer, viewGroup, false);
                return new ChatRowTransfer(view);


        }
        // Reached only for codes that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Loading rows carry no message, so there is nothing to bind.
        if (viewHolder instanceof LoadingDateViewHolder) {
            return;
        }
        // Turns the adapter position into a message index. With the header shown, adapter position
        // 1 is message 0. The row receives this list index, not the adapter position.
        int index = i - (showHeader ? 1 : 0);
        Message message = messageList.get(index);
        ((BaseChatRow) viewHolder).setChatRowCallBack(chatRowCallBack);
        ((BaseChatRow) viewHolder).setUpView(context, message, this,
                itemClickListener,targetUser, index);
    }

    @Override
    public int getItemCount() {
        // For example, 20 messages with both loading rows shown gives 22 rows: header at 0,
        // messages at 1 to 20, footer at 21.
        return messageList.size() + (showHeader ? 1 : 0) + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Header and footer are checked before the list is indexed, so their positions never reach
        // messageList.get.
        if ((showHeader && position == 0) || (showFooter && position == getItemCount() - 1)) {
            return ITEM_TYPE_LOADING;
        }
        //  now we have a normal message
        Message message = messageList.get(position - (showHeader ? 1 : 0));
        // Direction comes from Utils.isSendMessage, not from this adapter's own isSendMessage
        // method. A value of 1 selects the sent code and 0 the received code.
        int index = Utils.isSendMessage(message) ? 1 : 0;
        Integer type = message.getSubType();
        if (type == Constant.IM_TYPE_TEXT) { //文本
            return index == 0 ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        } else if (type == Constant.IM_TYPE_IMAGE) { //图片
            return index == 0 ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        } else if (type == Constant.IM_TYPE_AUDIO) { //音频
            return index == 0 ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        } else if (type == Constant.IM_TYPE_VIDEO) {
            return index == 0 ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        } else if (type == Constant.IM_TYPE_GEO) {
            return index == 0 ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        } else if (type == Constant.IM_TYPE_COUPON) { //红包
            return index == 0 ? MESSAGE_TYPE_RECV_RED_PACKET : MESSAGE_TYPE_SENT_RED_PACKET;
        } else if (type == Constant.IM_TYPE_TRANSFER) {
            return index == 0 ? MESSAGE_TYPE_RECV_TRANSFER : MESSAGE_TYPE_SENT_TRANSFER;
        } else {
            Log.e(TAG, "getItemViewType:有消息类型没有匹配 " + message.toString());
            // An unmatched subtype is logged and then shown as a text row.
            return index == 0 ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
    }


    /**
     * Passed to every row at bind time, so rows bound before a change keep the old callback until
     * they are bound again.
     */
    public void setChatRowCallBack(BaseChatRow.ChatRowCallBack chatRowCallBack) {
        this.chatRowCallBack = chatRowCallBack;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Rebinds all rows so that each one gets the new target user.
     */
    public void refresh(User user) {
        targetUser = user;
        notifyDataSetChanged();
    }

    public boolean isSendMessage(Message message) {
        // A message counts as sent when its sender id equals the logged-in id read in the
        // constructor.
        return message.getFromId().equals(myId);
    }

    /**
     * The footer is announced at the last index, just past the last message.
     */
    public void showFooter() {
        // The flag is set first so that getItemCount already includes the footer. getItemCount() -
        // 1 is then the new footer's position; with 20 messages and no header, that is position
        // 20.
        showFooter = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideFooter() {
        showFooter = false;
        // The flag is cleared first, so getItemCount() now equals the old footer's position. With
        // 20 messages and no header, the count drops from 21 to 20, and position 20 is removed.
        notifyItemRemoved(getItemCount());
    }

    public void showHeader() {
        showHeader = true;
        // The header at position 0 shifts every message row down by one.
        notifyItemInserted(0);
    }

    public void hideHeader() {
        showHeader = false;
        notifyItemRemoved(0);
    }

    /**
     * Each flag is checked so that removal is announced only for a loading row that is actually
     * shown.
     */
    public void loadingComplete() {
        if(showHeader) {
            hideHeader();
        }

        if(showFooter){
            hideFooter();
        }
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }


    public boolean isScrolling() {
        return this.scrolling;
    }

    /**
     * 正在加载数据
     */
    class LoadingDateViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only holds the inflated loading row, which needs no fields because it is never bound.
         */
        public LoadingDateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Passed into each chat row by onBindViewHolder, together with the row callback.
     */
    public interface MessageListItemClickListener {
        /***
         * 点击消息项中的头像事件
         * @param userId
         */
        void onUserAvatarClick(String userId);

        /**
         * Receives a user name rather than a user id, unlike onUserAvatarClick.
         */
        void onUserAvatarLongClick(String username);

        /***
         * 点击消息项
         * @param message
         * @return
         */
        boolean onBubbleClick(Message message);

        /**
         * Called with the message whose resend control was tapped.
         */
        void onResendClick(Message message);
        void onBubbleLongClick(Message message);

        /***
         * 点击图片项事件
         * @param position
         * @param info
         */
        void onImageOrVideoRowClick(int position, Info info);
    }
}

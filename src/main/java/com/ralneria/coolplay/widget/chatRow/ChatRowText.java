/*
 * Shows a text message with emoticons replaced and the message's highlight keyword coloured bright
 * blue by MoonUtils. On every bind it reports a received unread message as read through the row
 * callback; a bubble click does nothing.
 */
package com.ralneria.coolplay.widget.chatRow;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.MoonUtils;

public class ChatRowText extends BaseChatRow {

    private TextView contentView;

    public ChatRowText(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onFindViewById(View view) {
        contentView = view.findViewById(R.id.tv_chat_content);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onInflateView() {

    }

    @Override
    public void onSetUpView() {
        // The keyword to highlight is taken from the message itself, so the same text renders
        // differently when a keyword is set on it.
        SpannableString span = MoonUtils.replaceEmoticonsAndHighlight(context,
                this.message.getContent(), 0.6f, 0, this.message.getHighlightKeyWord(),
                context.getResources().getColor(R.color.holo_blue_bright));
        contentView.setText(span);
        handleTextMessage();
    }

    protected void handleTextMessage() {
        // Received messages still unread are reported on each bind until their read state changes;
        // sent ones never are.
        if (!isSendMessage && message.getReadState() == Constant.MESSAGE_READ_STATE_UNREAD) {
            if (chatRowCallBack != null) {
                chatRowCallBack.onMessageRead(message);
            }
        }
    }

    @Override
    protected void onBubbleClick() {

    }


}

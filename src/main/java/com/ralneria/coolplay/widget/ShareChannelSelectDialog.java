/*
 * Bottom-sheet dialog offering two share targets, each reported through an InteractionListener
 * after the sheet closes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;

public class ShareChannelSelectDialog extends BottomSheetDialog {


    private InteractionListener listener;

    public ShareChannelSelectDialog(@NonNull Context context, InteractionListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
        init(context);
    }


    void init(Context context) {
        // setContentView has to run first so the buttons exist for findViewById.
        setContentView(R.layout.dialog_share_channel_select);

        findViewById(R.id.btn_we_chat).setOnClickListener(v -> {
            // Each button closes the sheet before calling back, and a null listener turns the tap
            // into a plain dismiss.
            dismiss();
            if(listener!=null) {
                listener.weChat();
            }

        });

        findViewById(R.id.btn_we_chat_friend).setOnClickListener(v -> {
            dismiss();
            if(listener!=null) {
                listener.weChatFriend();
            }
        });
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener{
        void weChat();
        void weChatFriend();
    }
}

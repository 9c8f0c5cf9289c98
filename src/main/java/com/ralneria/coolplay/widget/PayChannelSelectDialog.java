/*
 * A bottom sheet that offers two payment buttons. A tap closes the sheet and then calls one
 * InteractionListener method for that button, or only closes the sheet if no listener is set.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;

public class PayChannelSelectDialog extends BottomSheetDialog {
    private InteractionListener listener;

    public PayChannelSelectDialog(Context context, InteractionListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
        // init runs inside the constructor, so the content view and button handlers are in place
        // before the caller can show the dialog.
        init(context);
    }

    void init(Context context) {
        setContentView(R.layout.dialog_pay_channel_select);
        findViewById(R.id.btn_we_chat).setOnClickListener(v -> {
            // Dismissing first means the sheet closes even when listener is null.
            dismiss();
            if (listener != null) {
                listener.aliPay();
            }
        });
        findViewById(R.id.btn_we_chat_pay).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.weChatPay();
            }
        });
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        void aliPay();

        void weChatPay();
    }

}

/*
 * Bottom-sheet dialog with a cancel and a confirm button. The constructor sets the layout and
 * wires both buttons: cancel only dismisses, while confirm dismisses and then calls the listener
 * if one is set. setListener replaces the listener given to the constructor.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;

public class CostTipDialog extends BottomSheetDialog {
    private InteractionListener listener;
    public CostTipDialog(@NonNull Context context, InteractionListener listener) {
        super(context, R.style.BottomDialog);

        this.listener = listener;

        init(context);
    }

    void  init(Context context){
        setContentView(R.layout.dialog_pay_tips);
        findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.btn_confirm).setOnClickListener(view ->{
            dismiss();
            if(listener != null) {
                listener.onConfirm();
            }
        });
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface  InteractionListener {
        void onConfirm();
    }
}

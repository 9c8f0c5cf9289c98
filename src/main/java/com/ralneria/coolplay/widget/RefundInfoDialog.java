/*
 * Bottom sheet that shows an order's total and refund amounts and asks the user to confirm. Both
 * fees are divided by 100 and formatted with Utils.moneyFormat, and confirm dismisses the sheet
 * before calling the listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.RefundInfo;
import com.ralneria.coolplay.utils.Utils;

public class RefundInfoDialog extends BottomSheetDialog {
    private InteractionListener listener;
    private RefundInfo info;

    public RefundInfoDialog(Context context, RefundInfo info, InteractionListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
        this.info = info;
        init(context);
    }

    void init(Context context) {
        setContentView(R.layout.dialog_refund_info);

        TextView tvTotal = findViewById(R.id.tv_total);
        TextView tvRefund = findViewById(R.id.tv_refund);

       // A totalFee of 1250 is shown as moneyFormat(12.5).
       tvTotal.setText(Utils.moneyFormat(info.totalFee.doubleValue()/100));
        tvRefund.setText(Utils.moneyFormat(info.refundFee.doubleValue()/100));

        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        // Cancel only dismisses the sheet; confirm dismisses it first and then calls the listener
        // if one is set.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        void confirm();
    }
}

/*
 * Shows the privacy agreement as a dialog 80% of the screen width, with the agreement text from a
 * string array and tappable links to the user protocol and privacy policy pages. Agree dismisses
 * the dialog and then calls the ConfirmListener. Cancel sends the user to the home screen. A null
 * listener is skipped, so setConfirmListener should be called before the user can tap agree.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.WebActivity;

public class PrivacyPolicyDialog extends AlertDialog {

    private ConfirmListener confirmListener;
    /**
     * Kept because the click listeners and spans need it to start activities and read resources.
     */
    private Context context;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;

    }

    protected PrivacyPolicyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authority_agreement);
        // 设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 屏幕宽度*0.8
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A 1080-pixel-wide screen gives 864.
        int targetWidth = (int) (screenWidth * 0.8);
        // 将dialog的容器设为屏幕宽的0.8
        getWindow().getAttributes().width = targetWidth;

        Button btnAgree = findViewById(R.id.btn_agree);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnAgree.setOnClickListener((v) -> {
            // Dismissal comes first, so the dialog is gone before the listener's code runs.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirmListener();
            }
        });
        btnCancel.setOnClickListener((v) -> {
            // 返回桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(i);
        });
        TextView tvContent = findViewById(R.id.tv_content);
        String[] contents = context.getResources().getStringArray(R.array.authority_agreement);
        StringBuilder content = new StringBuilder();
        // Each entry is followed by a newline and four spaces, so every paragraph gets the same
        // indent: ["A", "B"] becomes "    A\n    B\n    ".
        content.append("    ");
        for (String c : contents) {
            content.append(c).append("\n    ");
        }
        tvContent.setText(content.toString());

        TextView tvToPrivacyDetail = findViewById(R.id.tv_to_privacy_detail);
        SpannableStringBuilder detailSpannable = new SpannableStringBuilder();
        detailSpannable.append("    您可阅读《用户协议》和《隐私政策》了解详细信息。");
        ClickableSpan userProtocolSpannable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(context, context.getString(R.string.user_protocol), "《用户协议》");
            }

            // Draws the link in the top bar color without an underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpannable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startActivity(context, context.getString(R.string.privacy_policy), "《隐私政策》");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.top_bar_normal_bg));
                ds.setUnderlineText(false);
            }
        };
        // The offsets count characters in the string above: 8 to 14 covers the first bracketed
        // title and 15 to 21 the second, so any change to the text must move them.
        detailSpannable.setSpan(userProtocolSpannable, 8, 14, 0);
        detailSpannable.setSpan(privacySpannable, 15, 21, 0);

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvToPrivacyDetail.setMovementMethod(LinkMovementMethod.getInstance());
        tvToPrivacyDetail.setText(SpannableString.valueOf(detailSpannable));

    }

    public interface ConfirmListener {
        /**
         * 用户点击同意后回调此接口
         */
        void onConfirmListener();
    }

    /**
     * Replaces any earlier listener; it is read only when agree is tapped.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}

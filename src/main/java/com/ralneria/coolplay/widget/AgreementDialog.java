/*
 * Builds the whole dialog in code: a white card with rounded corners, a title, scrolling text and
 * two buttons split evenly across one row. The title is removed before any content view is set,
 * and the window background is made transparent after it, so only the rounded card shows. Callers
 * tell the two outcomes apart only through the dialog's cancel and dismiss listeners.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Agreement notice shown before a feature can be used. The paragraphs come from a string array,
 * each indented on its own line. "同意" dismisses the dialog; "不同意" cancels it, so the caller's
 * cancel listener runs (and then its dismiss listener, as for every cancel).
 */
public class AgreementDialog extends Dialog {

    /**
     * This is a string-array resource id. It is read in onCreate, so it must resolve when the
     * dialog is first shown.
     */
    private final int agreementArrayRes;

    public AgreementDialog(Context context, int agreementArrayRes) {
        super(context);
        this.agreementArrayRes = agreementArrayRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // All sizes come from dp times density; at density 2.0 this padding is 32 px.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The window background is cleared at the end, so these rounded corners are not covered by
        // a square frame.
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        TextView tvTitle = new TextView(context);
        tvTitle.setText("协议告示");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(padding, padding, padding, padding / 2);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Paragraphs are joined with one newline and each is indented by four spaces; ["A","B"]
        // becomes "    A\n    B". An empty array leaves the text empty.
        StringBuilder content = new StringBuilder();
        for (String paragraph : context.getResources().getStringArray(agreementArrayRes)) {
            if (content.length() > 0) {
                content.append("\n");
            }
            content.append("    ").append(paragraph);
        }
        ScrollView scrollView = new ScrollView(context);
        TextView tvContent = new TextView(context);
        tvContent.setText(content.toString());
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setTextColor(Color.parseColor("#555555"));
        tvContent.setLineSpacing(4 * density, 1f);
        tvContent.setPadding(padding, 0, padding, padding);
        scrollView.addView(tvContent);
        // Height 0 with weight 1 lets the scroll view shrink when the text is longer than the room
        // left, so the title and buttons stay in view and the text scrolls.
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        root.addView(scrollView, scrollLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView btnCancel = button(context, "不同意", Color.parseColor("#999999"));
        // cancel() runs the cancel listener and then dismisses.
        btnCancel.setOnClickListener(v -> cancel());
        TextView btnAgree = button(context, "同意", Color.parseColor("#3F9BFF"));
        // A plain dismiss runs only the dismiss listener, which is how agreement is told apart
        // from refusal.
        btnAgree.setOnClickListener(v -> dismiss());
        // Equal weights on zero widths give each button half the row, 48 dp tall.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        buttons.addView(btnAgree, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Makes a plain centered text label used as a button; the caller adds the click handling.
     */
    private TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }
}

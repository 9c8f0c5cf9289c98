/*
 * Builds the banner entirely in code as a rounded, semi-transparent pill holding a 32dp avatar
 * with a column of two single-size lines beside it: the white name over the gold amount. setupView
 * fills both lines and the avatar from one order and can be called again for each new bid, since
 * every call overwrites all three views.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

/**
 * Banner of a live room showing the latest bid for the room's advertisement: the bidder's avatar
 * and name and the amount offered.
 */
public class LiveOfferView extends LinearLayout {

    private final ImageView ivAvatar;
    private final TextView tvName;
    private final TextView tvAmount;

    public LiveOfferView(Context context) {
        this(context, null);
    }

    public LiveOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every size below is in dp times density, so with padding 4dp at density 3.0 the padding
        // is 12px on three sides and 36px on the right.
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (4 * density);
        setPadding(padding, padding, padding * 3, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        background.setCornerRadius(20 * density);
        setBackground(background);

        ivAvatar = new ImageView(context);
        addView(ivAvatar, new LayoutParams((int) (32 * density), (int) (32 * density)));

        // The name and the amount stack in their own vertical layout so that, together, they sit
        // as one block to the right of the avatar.
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvName = new TextView(context);
        tvName.setTextColor(Color.WHITE);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvName.setSingleLine(true);
        tvAmount = new TextView(context);
        tvAmount.setTextColor(Color.parseColor("#FFD700"));
        tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(tvName);
        texts.addView(tvAmount);
        LayoutParams textsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsLp.leftMargin = padding * 2;
        addView(texts, textsLp);
    }

    /**
     * orders must not be null, as its user and amount are read without a check. When there is no
     * user, the name and avatar are both reset, so a reused banner never keeps the previous
     * bidder. The amount line is rewritten in every case.
     */
    public void setupView(Orders orders) {
        User user = orders.getUser();
        if (user != null) {
            tvName.setText(user.getUsername());
            GlideLoadUtils.glideLoadCirclePicture(getContext(), user.getAvatar(), ivAvatar);
        } else {
            tvName.setText("");
            ivAvatar.setImageResource(R.drawable.tx_default_avatar_1);
        }
        tvAmount.setText("出价 ￥" + Utils.numberFormat(orders.getAmount()));
    }
}

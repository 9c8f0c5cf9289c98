/*
 * Fixed footer for SmoothRefreshLayout that inflates a no-data layout and can replace its tip
 * text. All refresh and scroll callbacks are empty, so it does not react to pulling; the layout
 * only reads its view and the fixed type, style and height values.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

public class NoDataFooter extends RelativeLayout implements IRefreshView {
    /**
     * A null or empty tips keeps the text from the layout; any other string replaces it.
     */
    public NoDataFooter(Context context, String tips) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.no_data_footer_layout, this);
        TextView tvTips = findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
    }

    /**
     * Inflation from XML passes no tips, so the layout's own text is shown.
     */
    public NoDataFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.no_data_footer_layout, this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getCustomHeight() {
        return 0;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public int getType() {
        // getType, getStyle and getCustomHeight return fixed constants that the refresh layout
        // reads when hosting this view.
        return 1;
    }

    @Override
    public void onReset(SmoothRefreshLayout frame) {

    }

    @Override
    public void onPureScrollPositionChanged(SmoothRefreshLayout frame, byte status, IIndicator indicator) {

    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout frame) {

    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout frame, IIndicator indicator) {

    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout frame, boolean isSuccessful) {

    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout frame, byte status, IIndicator indicator) {

    }

    @Override
    public void onFingerUp(SmoothRefreshLayout frame, IIndicator indicator) {

    }
}

/*
 * Static footer for SmoothRefreshLayout that inflates a no-more-data layout in both constructors.
 * It has no text hook, and every refresh and scroll callback is empty, so the layout only reads
 * its view and the fixed type, style and height values.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneria.coolplay.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

public class NoMoreDataFooter extends RelativeLayout implements IRefreshView {
    public NoMoreDataFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.no_more_data_footer_layout, this);
    }

    public NoMoreDataFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.no_more_data_footer_layout, this);
    }

    @Override
    public View getView() {
        // Returns itself because the inflated layout lives inside this RelativeLayout.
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
        // Same fixed constants as NoDataFooter, so both footers are hosted the same way.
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

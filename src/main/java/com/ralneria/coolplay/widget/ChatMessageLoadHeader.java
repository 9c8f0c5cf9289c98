/*
 * Fixed load indicator for a SmoothRefreshLayout. It inflates the same layout as
 * ChatMessageLoadFooter and returns itself as its view. All its refresh and position callbacks are
 * empty, so nothing in it changes as loading moves forward.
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

public class ChatMessageLoadHeader extends RelativeLayout implements IRefreshView {

    public ChatMessageLoadHeader(Context context) {
        super(context);
        // Both constructors inflate the layout straight into this view, so there is no separate
        // child to look up.
        LayoutInflater.from(context).inflate(R.layout.chat_message_load_data_header_layout,this);
    }

    public ChatMessageLoadHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_message_load_data_header_layout,this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getCustomHeight() {
        // Returns zero for both the custom height and the style; how those zeros are read is
        // decided by SmoothRefreshLayout.
        return 0;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public int getType() {
        // Returns 0 here where ChatMessageLoadFooter returns 1; this is the only difference
        // between the two classes.
        return 0;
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
    public void onReset(SmoothRefreshLayout frame) {

    }

    @Override
    public void onPureScrollPositionChanged(SmoothRefreshLayout frame, byte status, IIndicator indicator) {

    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout frame, byte status, IIndicator indicator) {

    }

    @Override
    public void onFingerUp(SmoothRefreshLayout frame, IIndicator indicator) {

    }
}

/*
 * Layout that keeps a touch gesture inside itself, so scrolling ancestors do not take it from its
 * children.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapContainer extends RelativeLayout {
    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * For every event except ACTION_UP, asks ancestors not to intercept, and releases that request
     * on UP; returning false never steals events from its own children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Consumes any event no child handled, so the gesture stays with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}

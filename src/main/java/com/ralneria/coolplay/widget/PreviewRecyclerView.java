/*
 * A RecyclerView that records multi-touch in isLock and stops intercepting while the lock is set,
 * so child views get multi-finger events instead of the list scrolling.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Once a second finger touches, this RecyclerView stops intercepting, so children receive the
 * multi-finger gesture. The lock lifts on ACTION_UP, when the last finger leaves, or on
 * ACTION_CANCEL.
 */
public class PreviewRecyclerView extends RecyclerView {

    /**
     * Set by ACTION_POINTER_DOWN and cleared at the end of the gesture; both overrides share it.
     */
    private boolean isLock;

    public PreviewRecyclerView(Context context) {
        super(context);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isLock = true;
                break;
            case MotionEvent.ACTION_UP:
                isLock = false;
                break;
        }

        // While locked the list declines to intercept, so events go on to the child under the
        // fingers.
        return isLock ? false : super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // dispatchTouchEvent sees each event before onInterceptTouchEvent, so the lock is already
        // current when interception is decided; only this override clears it on ACTION_CANCEL.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isLock = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isLock = false;
                break;
        }

        return super.dispatchTouchEvent(e);
    }
}

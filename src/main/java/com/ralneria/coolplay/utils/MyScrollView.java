/*
 * ScrollView that takes vertical drags away from its children and reports its scroll edge to a
 * ScrollListener. onInterceptTouchEvent records the raw down point and intercepts once the finger
 * moves vertically past the touch slop. onOverScrolled maps the clamped flag and the scroll
 * position to top, bottom or middle callbacks.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private int downX;
    private int downY;
    /**
     * Set only by the two- and three-argument constructors. With the one-argument constructor it
     * stays 0, so any vertical movement intercepts.
     */
    private int mTouchSlop;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface ScrollListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToMiddle();
    }


    private ScrollListener scrollListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Only vertical distance is compared; a horizontal move of any size leaves the
                // event to the children.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    return true;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY means the scroll hit a limit: at scrollY 0 that limit is the top, and at any
        // positive scrollY it is the bottom.
        if (scrollY == 0 && clampedY) {
            //scroll to top
            if (null != scrollListener) {
                scrollListener.onScrollToTop();
            }
        } else if (scrollY > 0 && clampedY) {
            //scroll to bottom
            if (null != scrollListener) {
                scrollListener.onScrollToBottom();
            }
        } else if (!clampedY) {
            // Any unclamped position reports middle; with a null listener, all three callbacks are
            // dropped.
            if (null != scrollListener) {
                scrollListener.onScrollToMiddle();
            }
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}

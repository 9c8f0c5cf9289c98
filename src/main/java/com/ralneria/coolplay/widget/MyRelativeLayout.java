package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * RelativeLayout whose content can be scrolled in both directions, also to negative positions, so
 * children placed with negative margins can be brought into view. smoothScrollTo animates the
 * move; HVScrollView pans it with the finger.
 */
public class MyRelativeLayout extends RelativeLayout {

    private static final int SCROLL_DURATION = 400;
    private final Scroller scroller;

    public MyRelativeLayout(Context context) {
        this(context, null);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    /**
     * Scrolls the content so that (x, y) is the top-left corner shown.
     */
    public void smoothScrollTo(int x, int y) {
        scroller.forceFinished(true);
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        if (dx == 0 && dy == 0) {
            return;
        }
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    /**
     * Stops a running smoothScrollTo where it is, e.g. when the finger takes over.
     */
    void abortScroll() {
        scroller.forceFinished(true);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}

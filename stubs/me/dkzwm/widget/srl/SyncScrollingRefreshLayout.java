// Stand-in for the SmoothRefreshLayout library's SyncScrollingRefreshLayout (missing from the
// served 1.7.2.4, so the whole package part is a stand-in).
// SmoothRefreshLayout that keeps the rows in sight still on both ends: when the header slides
// away after a refresh, the content is scrolled by the same distance, so rows loaded above come
// into sight from the top (as with the footer below).
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;

public class SyncScrollingRefreshLayout extends SmoothRefreshLayout {

    public SyncScrollingRefreshLayout(Context context) {
        super(context);
    }

    public SyncScrollingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncScrollingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        mSyncScrollHeader = true;
    }
}

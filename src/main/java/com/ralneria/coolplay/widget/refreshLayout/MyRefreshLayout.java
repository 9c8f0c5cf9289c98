/*
 * Extends the smooth refresh layout so that chat-message loading views serve as its header and
 * footer. Each header movement is also passed on to the scroll target views through
 * compatLoadMoreScroll.
 */
package com.ralneria.coolplay.widget.refreshLayout;

import android.content.Context;
import android.util.AttributeSet;

import com.ralneria.coolplay.widget.ChatMessageLoadFooter;
import com.ralneria.coolplay.widget.ChatMessageLoadHeader;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public class MyRefreshLayout extends SmoothRefreshLayout {
    public MyRefreshLayout(Context context) {
        super(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * After the base move, the offset goes to the explicit scroll target if set. It then goes to
     * the auto-found target, or to the main target view only when no auto-found target exists.
     */
    @Override
    protected void moveHeaderPos(float offset) {
        super.moveHeaderPos(offset);
        if (mScrollTargetView != null) {
            compatLoadMoreScroll(mScrollTargetView, offset);
        }
        if (mAutoFoundScrollTargetView != null) {
            compatLoadMoreScroll(mAutoFoundScrollTargetView, offset);
        } else if (mTargetView != null) {
            compatLoadMoreScroll(mTargetView, offset);
        }
    }

    /**
     * Base initialisation runs first, then header and footer views built from the same context are
     * installed.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        ChatMessageLoadHeader headerView = new ChatMessageLoadHeader(context);
        setHeaderView(headerView);

        ChatMessageLoadFooter footerView = new ChatMessageLoadFooter(context);
        setFooterView(footerView);
    }
}

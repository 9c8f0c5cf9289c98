/*
 * A text view used as a count badge. setCount stores the number and shows it as text. show and
 * hide animate alpha and scale over 150 ms and keep the isVisible flag. adjustPositionAndSize
 * makes the view square at its larger side, and init schedules that resize once, after the next
 * global layout.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

/**
 * TextView with adapted design for usage as badge.
 */
public class BottomBarBadge extends AppCompatTextView {

    private static final String TAG = "BottomBarBadge";

    private int count;
    private boolean isVisible;

    BottomBarBadge(Context context) {
        super(context);
    }

    public BottomBarBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before resizing, since setLayoutParams causes
                // another layout pass that would otherwise call it again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustPositionAndSize();
            }
        });
    }

    void setCount(int current) {
        this.count = current;
        setText(String.valueOf(current));
    }

    int getCount() {
        return count;
    }

    public void show() {
        isVisible = true;

        setVisibility(VISIBLE);
        ViewCompat.animate(this).setDuration(150).alpha(1).scaleX(1).scaleY(1).start();
    }

    public void hide() {
        // A badge already marked hidden is left alone; show has no matching check and always
        // replays its animation.
        if (!isVisible) return;

        isVisible = false;

        ViewCompat.animate(this).setDuration(150).alpha(0).scaleX(0).scaleY(0).start();
        setVisibility(INVISIBLE);
    }

    boolean isVisible() {
        return isVisible;
    }

    void adjustPositionAndSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The larger side sets both dimensions: a badge 20 wide and 14 high gets 20 by 20 layout
        // params.
        int v = Math.max(getWidth(), getHeight());
        Log.d(TAG, "adjustPositionAndSize: getWidth()" + getWidth() + "getHeight()" + getHeight());

        // If the view is already square at that size, this returns without requesting a new
        // layout.
        if (params.width == v && params.height == v) return;

        params.width = v;
        params.height = v;
        setLayoutParams(params);
    }


}

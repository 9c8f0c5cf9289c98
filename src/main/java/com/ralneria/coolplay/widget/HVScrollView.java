package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Touch surface of the contact tree. It pans the tree's MyRelativeLayout in both directions with
 * the finger (a drag that starts on empty space), and lets an item be dragged onto another one
 * after a long press on it: the item follows the finger, the item under the finger is reported as
 * entered / left, and on release the listener gets the drop target (null when none) and the
 * dragged item, which then goes back to its place. A two-finger pinch reports the scale.
 * The listener is set with setOnLongClickListener.
 */
public class HVScrollView extends FrameLayout {

    private final int touchSlop;
    private final int longPressTimeout;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    private MyListener myListener;
    private MyRelativeLayout container;

    /** the smallest scroll position allowed, besides the content's own extent */
    private int borderX;
    private int borderY;

    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    private boolean panning;
    private boolean dragging;
    private View downItem;
    private View dragView;
    private View targetView;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (downItem != null && !panning) {
                startDrag(downItem);
            }
        }
    };

    public HVScrollView(Context context) {
        this(context, null);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(0.5f, Math.min(2f, scale * detector.getScaleFactor()));
                if (myListener != null) {
                    myListener.onScale(scale);
                }
                return true;
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        myListener = l instanceof MyListener ? (MyListener) l : null;
    }

    /**
     * Lets the content be scrolled back to (x, y) even where no item lies, e.g. above the first
     * column after new items were placed at negative positions.
     */
    public void setScrollBorder(int x, int y) {
        borderX = x;
        borderY = y;
    }

    public void smoothScrollTo(int x, int y) {
        MyRelativeLayout target = getContainer();
        if (target != null) {
            target.smoothScrollTo(x, y);
        }
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) {
            // The first event after a long press picked up an item: take the gesture over.
            handleDragEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = ev.getRawX();
                downRawY = lastRawY = ev.getRawY();
                panning = false;
                downItem = findItemAt(ev.getRawX(), ev.getRawY(), null);
                removeCallbacks(longPressRunnable);
                if (downItem != null) {
                    postDelayed(longPressRunnable, longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                removeCallbacks(longPressRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ev.getRawX() - downRawX, ev.getRawY() - downRawY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                    // A move that starts on an item is the item's own (it swipes open its
                    // buttons); only empty space pans.
                    if (downItem == null) {
                        panning = true;
                        lastRawX = ev.getRawX();
                        lastRawY = ev.getRawY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging) {
            handleDragEvent(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    return true;
                }
                if (!panning && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
                    panning = true;
                }
                if (panning) {
                    panBy(lastRawX - event.getRawX(), lastRawY - event.getRawY());
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastRawX = event.getX(remaining) + event.getRawX() - event.getX();
                lastRawY = event.getY(remaining) + event.getRawY() - event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                panning = false;
                return true;
        }
        return true;
    }

    private void handleDragEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag(event.getRawX() - lastRawX, event.getRawY() - lastRawY, event.getRawX(), event.getRawY());
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
    }

    // ---- dragging an item ----

    private void startDrag(View item) {
        dragging = true;
        dragView = item;
        targetView = null;
        dragView.bringToFront();
        dragView.setAlpha(0.8f);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        if (myListener != null) {
            myListener.onLongClick(this);
        }
    }

    private void moveDrag(float dx, float dy, float rawX, float rawY) {
        dragView.setTranslationX(dragView.getTranslationX() + dx);
        dragView.setTranslationY(dragView.getTranslationY() + dy);
        View target = findItemAt(rawX, rawY, dragView);
        if (target != targetView) {
            if (targetView != null && myListener != null) {
                myListener.onDragOutTargetItem(targetView);
            }
            targetView = target;
            if (targetView != null && myListener != null) {
                myListener.onDragInTargetItem(targetView);
            }
        }
    }

    private void endDrag(boolean dropped) {
        View dragged = dragView;
        View target = targetView;
        dragging = false;
        dragView = null;
        targetView = null;
        dragged.setTranslationX(0);
        dragged.setTranslationY(0);
        dragged.setAlpha(1f);
        if (target != null && myListener != null) {
            myListener.onDragOutTargetItem(target);
        }
        if (dropped && myListener != null) {
            myListener.onLongClickEnd(target, dragged);
        }
    }

    /**
     * The item (a ConnectInfiniteView of the container) under the screen point, leaving out the
     * given view.
     */
    private View findItemAt(float rawX, float rawY, View exclude) {
        MyRelativeLayout target = getContainer();
        if (target == null) {
            return null;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float x = rawX - location[0] + target.getScrollX();
        float y = rawY - location[1] + target.getScrollY();
        Rect rect = new Rect();
        for (int i = target.getChildCount() - 1; i >= 0; i--) {
            View child = target.getChildAt(i);
            if (child == exclude || !(child instanceof ConnectInfiniteView) || child.getVisibility() != VISIBLE) {
                continue;
            }
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (rect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    // ---- panning ----

    private void panBy(float dx, float dy) {
        MyRelativeLayout target = getContainer();
        if (target == null) {
            return;
        }
        target.abortScroll();
        int minX = Math.min(0, borderX);
        int minY = Math.min(0, borderY);
        int maxX = Math.max(0, borderX);
        int maxY = Math.max(0, borderY);
        for (int i = 0; i < target.getChildCount(); i++) {
            View child = target.getChildAt(i);
            minX = Math.min(minX, child.getLeft());
            minY = Math.min(minY, child.getTop());
            maxX = Math.max(maxX, child.getRight() - target.getWidth());
            maxY = Math.max(maxY, child.getBottom() - target.getHeight());
        }
        int x = (int) Math.max(minX, Math.min(maxX, target.getScrollX() + dx));
        int y = (int) Math.max(minY, Math.min(maxY, target.getScrollY() + dy));
        target.scrollTo(x, y);
    }

    /**
     * The MyRelativeLayout holding the items: inside this view, or else beside it in the parent.
     */
    private MyRelativeLayout getContainer() {
        if (container == null) {
            container = findContainer(this);
            if (container == null && getParent() instanceof ViewGroup) {
                container = findContainer((ViewGroup) getParent());
            }
        }
        return container;
    }

    private static MyRelativeLayout findContainer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MyRelativeLayout) {
                return (MyRelativeLayout) child;
            }
            if (child instanceof ViewGroup) {
                MyRelativeLayout found = findContainer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPressRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Listener of the tree gestures, set through setOnLongClickListener. onLongClick is called
     * when a long press picks up an item.
     */
    public interface MyListener extends View.OnLongClickListener {

        void onScale(float scale);

        /**
         * @param targetView           the item the dragged one was dropped on, or null
         * @param connectInfiniteView  the dragged item
         */
        void onLongClickEnd(View targetView, View connectInfiniteView);

        void onDragInTargetItem(View view);

        void onDragOutTargetItem(View view);

        @Override
        default boolean onLongClick(View v) {
            return false;
        }
    }
}

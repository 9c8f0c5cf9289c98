// Stand-in for the TimePickerDialog library's wheel.WheelView (not served by the registry).
// A vertical wheel of adapter items: the current item sits in the middle between two lines, the
// others above and below. Dragging or flinging turns it; when it stops it settles on the item
// nearest the middle. Each change of the current item is reported to the changing listeners.
package com.jzxiang.pickerview.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter;
import com.jzxiang.pickerview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float scrollingOffset;
    private int itemHeight;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<View> recycled = new ArrayList<>();
    private final FrameLayout itemsParent;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFling;
    private float lastTouchY;
    private int lastScrollerY;
    private ValueAnimator settle;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            settleToItem();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemsParent = new FrameLayout(context);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        linePaint.setColor(0xFFE0E0E0);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        recycled.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * A non-cyclic wheel given an index out of range is turned to the nearest end here. The
     * library's WheelView ignores such a call and leaves the current item as it was. For example,
     * with 12 items, setCurrentItem(15) lands on index 11 here but changes nothing in the library.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // ---- size and drawing ----

    private int itemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int h = 0;
        if (itemsCount() > 0) {
            View v = viewAdapter.getItem(0, null, itemsParent);
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = v.getMeasuredHeight();
            }
        }
        if (h <= 0) {
            return Math.round(36 * getResources().getDisplayMetrics().density);
        }
        itemHeight = h;
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int h = itemHeight();
        float center = getHeight() / 2f;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count > 0 && width > 0) {
            int half = visibleItems / 2 + 1;
            int used = 0;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= count) {
                    if (!cyclic) {
                        continue;
                    }
                    index = ((index % count) + count) % count;
                }
                View convert = used < recycled.size() ? recycled.get(used) : null;
                View item = viewAdapter.getItem(index, convert, itemsParent);
                if (item == null) {
                    continue;
                }
                if (used < recycled.size()) {
                    recycled.set(used, item);
                } else {
                    recycled.add(item);
                }
                used++;
                if (i == 0 && item instanceof TextView && viewAdapter instanceof AbstractWheelTextAdapter
                        && ((AbstractWheelTextAdapter) viewAdapter).getConfig() != null) {
                    ((TextView) item).setTextColor(((AbstractWheelTextAdapter) viewAdapter).getConfig().mWheelTVSelectorColor);
                }
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                item.layout(0, 0, width, h);
                float top = center - h / 2f + i * h + scrollingOffset;
                float distance = Math.abs(top + h / 2f - center) / (h * (half + 0.5f));
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                item.setAlpha(Math.max(0.2f, 1f - distance));
                item.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }

    // ---- turning ----

    /**
     * Moves the items by dy px (down for positive values), changing the current item on the way.
     */
    private void doScroll(float dy) {
        int count = itemsCount();
        int h = itemHeight();
        if (count == 0 || h <= 0) {
            return;
        }
        scrollingOffset += dy;
        int steps = Math.round(scrollingOffset / h);
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
            } else if (target >= count) {
                steps = currentItem - (count - 1);
                target = count - 1;
            }
        }
        scrollingOffset -= steps * h;
        if (!cyclic) {
            // at either end the wheel gives only half an item of play
            float limit = h / 2f;
            if (target == 0 && scrollingOffset > limit) {
                scrollingOffset = limit;
            } else if (target == count - 1 && scrollingOffset < -limit) {
                scrollingOffset = -limit;
            }
        }
        if (target != currentItem) {
            setCurrentItem(target);
        }
        invalidate();
    }

    private void settleToItem() {
        int h = itemHeight();
        if (h > 0 && Math.abs(scrollingOffset) > h / 2f) {
            doScroll(scrollingOffset > 0 ? -h : h);
        }
        if (scrollingOffset == 0) {
            return;
        }
        final float[] last = {scrollingOffset};
        settle = ValueAnimator.ofFloat(scrollingOffset, 0);
        settle.setDuration(200);
        settle.setInterpolator(new DecelerateInterpolator());
        settle.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            scrollingOffset += v - last[0];
            last[0] = v;
            invalidate();
        });
        settle.start();
    }

    private void stopMotion() {
        removeCallbacks(flingStep);
        scroller.forceFinished(true);
        if (settle != null) {
            settle.cancel();
            settle = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopMotion();
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                doScroll(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > minFling) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(flingStep);
                } else {
                    // A tap here turns the wheel to the tapped item and reports the change to the
                    // changing listeners. The library's WheelView does not turn the wheel on a
                    // tap: it only passes the tapped index to its clicking listeners, which this
                    // stub does not have.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(scrollingOffset) < 1) {
                        // a tap on an item above or below the middle turns the wheel to it
                        int h = itemHeight();
                        int steps = Math.round((event.getY() - getHeight() / 2f) / h);
                        if (steps != 0) {
                            setCurrentItem(currentItem + steps);
                        }
                    }
                    settleToItem();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMotion();
        super.onDetachedFromWindow();
    }
}

/*
 * Keeps the row views in a LinearLayout that is never attached to the window. onMeasure and onDraw
 * refill it through buildItems and size it through measureItems, and onDraw then draws it shifted
 * so the current item is centred and moved by scrollingOffset. Touches go to a GestureDetector:
 * drags call doScroll directly, while flings, row taps and settling run a Scroller that
 * animationHandler steps once per frame, passing each pixel delta to doScroll. doScroll converts
 * whole rows of offset into setCurrentItem calls and keeps the remainder; once motion ends,
 * justify animates that remainder away. isScrollingPerformed brackets the scroll listeners' start
 * and finish calls.
 */
package com.ralneria.coolplay.widget.datechoose;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralneria.coolplay.widget.datechoose.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器
 * Vertical wheel of adapter items. The current item sits in the middle between two lines, with
 * visibleItems rows shown in all. Dragging or flinging turns the wheel; when it stops it settles on
 * the nearest item. A cyclic wheel wraps from the last item to the first. Changing listeners hear
 * every change of the current item (also from setCurrentItem), scrolling listeners the start and
 * end of a user scroll.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    /**
     * Offsets of one pixel or less count as settled; justify also uses this as the extra pixel
     * that makes sure a full row is crossed.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /**
     * MESSAGE_SCROLL steps a fling or tap scroll and ends in justify; MESSAGE_JUSTIFY steps the
     * settling animation and ends the scroll.
     */
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;
    /** one animation step per frame */
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean cyclic = false;

    /**
     * Stays 0 until measureItems first measures rows, and while it is 0 doScroll, justify and
     * tap-to-row do nothing. Once set, it is kept even when the adapter changes.
     */
    private int itemHeight = 0;
    /** how far the items are moved from their rest position, always less than one item */
    private int scrollingOffset;
    /**
     * Set by startScrolling and cleared by finishScrolling, so each scroll produces exactly one
     * start and one finish callback.
     */
    private boolean isScrollingPerformed;

    /** item views, not attached to the window; drawn by onDraw */
    private final LinearLayout itemsLayout;
    /**
     * Views dropped from itemsLayout; buildItems hands them back to the adapter as convert views.
     */
    private final LinkedList<View> recycledItems = new LinkedList<>();
    /** index of the row at the top of itemsLayout */
    private int firstItem;
    /** false when the rows must be built anew (new adapter, data, range or mode) */
    private boolean itemsValid;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The last Scroller y the handler has seen; reset to 0 before each startScroll or fling, since
     * both start from y 0.
     */
    private int lastScrollY;
    private final Paint linePaint;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * Any change to the adapter's data forces the rows to be rebuilt and may clamp the current
     * item.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // gestureListener is a field initialiser, so it already exists when the constructor body
        // runs.
        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press is off so that a slow press-and-hold still goes on to deliver onScroll.
        gestureDetector.setIsLongpressEnabled(false);
        // Decelerating, so tap scrolls and settling ease into their stop.
        scroller = new Scroller(context, new DecelerateInterpolator());
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        // At least one pixel wide, even at low density.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setVisibleItems(int count) {
        // The rows become count / 2 + 1 on each side of the current item, and the measured height
        // becomes count rows.
        visibleItems = count;
        itemsValid = false;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter's
        // changes rebuild the wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Old views are dropped rather than recycled, because the previous adapter built them.
        recycledItems.clear();
        itemsLayout.removeAllViews();
        invalidateWheel();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean isCyclic) {
        // Rows outside the item range show real items when cyclic and empty items otherwise, so
        // the rows must be rebuilt.
        this.cyclic = isCyclic;
        invalidateWheel();
    }

    /**
     * Makes index the current item (wrapped on a cyclic wheel, else clamped to the items) and
     * tells the changing listeners when it differs from the old one.
     */
    public void setCurrentItem(int index) {
        // With no items the call is ignored and currentItem stays as it was.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (cyclic) {
                // The double modulo keeps the result non-negative: with 10 items, -1 gives 9 and
                // 23 gives 3.
                index = ((index % itemCount) + itemCount) % itemCount;
            } else {
                // Non-cyclic: with 10 items, -1 becomes 0 and 23 becomes 9.
                index = Math.max(0, Math.min(itemCount - 1, index));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Zeroed so the new current item is drawn centred; doScroll saves its offset before
            // this call and restores the remainder afterwards.
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private void invalidateWheel() {
        scrollingOffset = 0;
        itemsValid = false;
        // If the data has shrunk below the current index, the wheel moves to the last item (0 when
        // empty) and the listeners are told.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            int old = currentItem;
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
            if (old != currentItem) {
                for (OnWheelChangedListener listener : changingListeners) {
                    listener.onChanged(this, old, currentItem);
                }
            }
        }
        requestLayout();
        invalidate();
    }

    // ---- layout and drawing ----

    /**
     * Fills itemsLayout with the rows around the current item (one extra above and below for the
     * rows that scroll in). Rows that stay in range keep their views (and any restyling a caller
     * gave them); only rows coming into range are asked from the adapter, reusing the views of
     * the rows that left.
     */
    private void buildItems() {
        // With no items every row goes to the recycle list, so a later fill can reuse the views.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
                recycledItems.add(itemsLayout.getChildAt(i));
            }
            itemsLayout.removeAllViews();
            itemsValid = false;
            return;
        }
        // Example: 5 visible items give half = 3, so the rows run from currentItem - 3 to
        // currentItem + 3, seven in all, leaving one partly visible row at each edge while
        // scrolling.
        int half = visibleItems / 2 + 1;
        int first = currentItem - half;
        int last = currentItem + half;
        // onDraw calls this every frame, so it returns at once while the window has not moved and
        // the rows are still valid.
        if (itemsValid && first == firstItem && itemsLayout.getChildCount() == last - first + 1) {
            return;
        }
        SparseArray<View> kept = new SparseArray<>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            int index = firstItem + i;
            // Only when itemsValid; otherwise every child is recycled and all rows are fetched
            // anew.
            if (itemsValid && index >= first && index <= last) {
                kept.put(index, child);
            } else {
                recycledItems.add(child);
            }
        }
        itemsLayout.removeAllViews();
        int itemCount = viewAdapter.getItemsCount();
        for (int i = first; i <= last; i++) {
            View view = kept.get(i);
            if (view == null) {
                // Recycled views are taken from the front of the list, and the adapter may use
                // cached or ignore it.
                View cached = recycledItems.isEmpty() ? null : recycledItems.removeFirst();
                // Out-of-range indices wrap on a cyclic wheel; otherwise they get the adapter's
                // empty item, padding the space above the first item and below the last.
                int index = cyclic ? ((i % itemCount) + itemCount) % itemCount : i;
                if (index >= 0 && index < itemCount) {
                    view = viewAdapter.getItem(index, cached, itemsLayout);
                } else {
                    view = viewAdapter.getEmptyItem(cached, itemsLayout);
                }
            }
            // Covers an adapter that returns null, so the layout keeps exactly one child per row.
            if (view == null) {
                view = new View(getContext());
            }
            // A reused or adapter-supplied view may still have another parent, and addView throws
            // for a view that already has one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Until itemHeight is known, rows wrap their content so measureItems can find the
            // tallest.
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        firstItem = first;
        itemsValid = true;
    }

    /**
     * Measures the rows; the first time, the tallest row sets the height every row gets, so all
     * rows line up with the centre lines whatever text size each shows.
     */
    private void measureItems(int width) {
        // Without a known width the rows are measured unconstrained, so onMeasure can take the
        // widest row as the wheel's width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // An unspecified height lets each row report its natural height.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(widthSpec, heightSpec);
        // itemHeight is fixed on the first pass; rows measured later get that height even if they
        // are taller.
        if (itemHeight <= 0 && itemsLayout.getChildCount() > 0) {
            int tallest = 0;
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                tallest = Math.max(tallest, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
            // Falls back to 40 dp when every row measures zero tall.
            itemHeight = tallest > 0 ? tallest : (int) (40 * getResources().getDisplayMetrics().density);
        }
        boolean changed = false;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = itemsLayout.getChildAt(i).getLayoutParams();
            // Every row is forced to itemHeight, so rows stack at exact multiples of it, which
            // onDraw's offset arithmetic depends on.
            if (itemHeight > 0 && lp.height != itemHeight) {
                lp.height = itemHeight;
                changed = true;
            }
        }
        if (changed) {
            // Remeasured only after a height has changed, so the layout's measured height matches
            // the forced row heights.
            itemsLayout.measure(widthSpec, heightSpec);
        }
        if (itemHeight <= 0 && itemsLayout.getChildCount() > 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are built first so their widths can feed the measured width.
        buildItems();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int rowHeight = itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
        // Example: itemHeight 120 px, 5 visible items and no padding give 600 px, unless the
        // parent fixes or caps the height.
        int height = rowHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rebuilt here because setCurrentItem only invalidates, so the row window has to follow
        // the current item at draw time.
        buildItems();
        measureItems(contentWidth);
        // The layout is never attached, so this call is what places its rows before they are
        // drawn.
        itemsLayout.layout(0, 0, contentWidth, itemsLayout.getMeasuredHeight());

        // The current item's row is centred: firstItem is half+1 rows above it.
        int centerTop = (getHeight() - itemHeight) / 2;
        // Example: height 600, itemHeight 120 and 5 visible items give centerTop 240, and
        // currentItem - firstItem is 3, so top = 240 - 360 + offset; the extra row above sits just
        // off the top.
        int top = centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset;
        canvas.save();
        // Left padding shifts the rows sideways; the vertical centring uses the full view height.
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The two lines frame the centre row, which spans from centerTop to centerTop +
        // itemHeight.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled or empty, so the touch is consumed and not passed on.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops the parent, such as a scrolling container, from taking over the
                    // vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // An ACTION_UP that the detector leaves unhandled settles the wheel: the end of a drag
        // without a fling, or a tap on the centre row. A fling or a tap on another row starts its
        // own animation instead.
        if (!gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A press during an animation stops it where it is; the scroll stays marked as
            // running, so the drag or justify that follows continues the same scroll session.
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                clearMessages();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous y minus the current y, so its negation is the finger's
            // downward movement; moving down raises the offset and brings earlier items in.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // The range is unbounded, so a fling is limited only by its velocity, and doScroll
            // clamps at the ends.
            int maxY = 0x7FFFFFFF;
            int minY = -maxY;
            // The velocity is negated so the scroller's y runs against the finger; the handler's
            // lastScrollY - currY then has the same sign as a drag in that direction.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
            setNextMessage(MESSAGE_SCROLL);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on another row turns the wheel to it.
            if (itemHeight > 0) {
                // Distance from the wheel's centre: with itemHeight 120, a tap at y 430 in a 600
                // px wheel gives 130, which rounds to one row below.
                int distance = (int) e.getY() - getHeight() / 2;
                int items = Math.round((float) distance / itemHeight);
                if (items != 0) {
                    scroll(items);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Turns the wheel by itemsToScroll rows with an animation.
     */
    private void scroll(int itemsToScroll) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // Ends at rows times itemHeight; for a positive count the handler turns each step into a
        // negative delta, which moves to later items.
        scroller.startScroll(0, 0, 0, itemsToScroll * itemHeight, SCROLL_DURATION);
        startScrolling();
        setNextMessage(MESSAGE_SCROLL);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            // Only the first call notifies, since onScroll calls this on every move event.
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
            invalidate();
        }
    }

    /**
     * Moves the items by delta pixels; every whole row passed makes the next item current.
     */
    private void doScroll(int delta) {
        if (itemHeight <= 0 || viewAdapter == null) {
            return;
        }
        // Java division truncates toward zero: with itemHeight 100, an offset of 250 gives count 2
        // and a remainder of 50.
        scrollingOffset += delta;
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % itemHeight;
        // A remainder of up to half a row stays put; a larger one counts as one more row passed.
        // Example: an offset of 270 leaves fixPos 70, so pos goes one further back, count becomes
        // 3 and the offset left over is -30.
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (cyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            // pos is wrapped only after count is final, so going past the first item continues
            // from the last.
            pos = ((pos % itemCount) + itemCount) % itemCount;
        } else {
            // Non-cyclic: the current item stops at either end, and count becomes the rows
            // actually moved, so the leftover offset keeps the overshoot.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        // Saved because setCurrentItem zeroes scrollingOffset.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        // The remainder after the rows passed, whether the current item changed or not.
        scrollingOffset = offset - count * itemHeight;
        if (!cyclic) {
            // No pulling past the first or last item by more than a row.
            if (currentItem == 0 && scrollingOffset > 0) {
                // The overshoot at either end is capped at half a row, and justify later brings it
                // back.
                scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
            } else if (currentItem == itemCount - 1 && scrollingOffset < 0) {
                scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
            }
        }
        invalidate();
    }

    private void justify() {
        if (viewAdapter == null || itemHeight <= 0) {
            finishScrolling();
            return;
        }
        // The settling animation starts from y 0.
        lastScrollY = 0;
        int offset = scrollingOffset;
        // Past half a row the wheel goes on to the neighbouring item, if there is one.
        boolean hasNeighbour = offset > 0 ? currentItem > 0 : currentItem < viewAdapter.getItemsCount() - 1;
        // Example: itemHeight 100 with an offset of 70 and a previous item available: the offset
        // becomes 70 - 101 = -31, so the wheel moves 31 px on to the previous item instead of 70
        // px back; the extra pixel makes sure the row boundary is crossed.
        if ((cyclic || hasNeighbour) && Math.abs((float) offset) > (float) itemHeight / 2) {
            if (offset < 0) {
                offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
            } else {
                offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
            }
        }
        // An offset of one pixel or less is zeroed without animating.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
            setNextMessage(MESSAGE_JUSTIFY);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private void setNextMessage(int message) {
        // Only one animation loop runs at a time: any pending step of either kind is dropped
        // before the new one is queued.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    /**
     * Runs on the main looper, so doScroll and invalidate run on the UI thread; each message
     * performs one step and queues the next while the scroller is still running.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The scroller's y runs opposite to the offset, so the delta is the last y minus the
            // current one.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // The scroller may finish before reaching the end position; snap it there.
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };
}

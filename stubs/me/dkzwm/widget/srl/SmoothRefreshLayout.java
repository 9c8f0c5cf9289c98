// Stand-in for the SmoothRefreshLayout library's SmoothRefreshLayout (the served 1.7.2.4 lacks
// SyncScrollingRefreshLayout, OnLoadMoreScrollCallback, setEnableNextPtrAtOnce,
// setEnableSmoothRollbackWhenCompleted ..., so the whole package part is a stand-in).
//
// A layout that holds one content view (its first child that is not a refresh view), a header
// above it and a footer below it (IRefreshView). Pulling the content down past its top edge pulls
// the header in; let go beyond the header's height and onRefreshing() is called, the header
// staying in sight until refreshComplete(). Pulling up past the content's end does the same with
// the footer and onLoadingMore(). With auto refresh / auto load more on, reaching the top / end of
// the content by scrolling starts it as well. When the footer slides away after loading, the
// content is scrolled by the same distance (through OnLoadMoreScrollCallback when one is set), so
// the rows in sight stay where they are and the loaded rows follow on.
package me.dkzwm.widget.srl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.DefaultIndicator;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * Unlike the library's layout, which also takes part in nested scrolling as parent and child, this
 * stub sees a pull only through dispatchTouchEvent and sees the content's position only through
 * its scroll checks, so a pull that a nested-scrolling child consumes itself never moves the
 * header or footer here.
 */
public class SmoothRefreshLayout extends ViewGroup {

    public static final byte SR_STATUS_INIT = 1;
    public static final byte SR_STATUS_PREPARE = 2;
    public static final byte SR_STATUS_REFRESHING = 3;
    public static final byte SR_STATUS_LOADING_MORE = 4;
    public static final byte SR_STATUS_COMPLETE = 5;

    /** Finger distance for one pixel of pull. */
    private static final float RESISTANCE = 1.65f;
    /** Pull allowed beyond the view's height, as a multiple of it. */
    private static final float MAX_PULL_RATIO = 2.5f;
    /**
     * Every slide here takes this one fixed time, while the library lets the durations for closing
     * and for going back to the header height be set.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * The two things the app learns: a refresh or a load-more started.
     */
    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }

    /**
     * Scrolls the content by distance px (down the list for positive values) while the footer
     * moves; set it to scroll the content your own way.
     */
    public interface OnLoadMoreScrollCallback {
        void onScroll(View content, float distance);
    }

    protected IRefreshView<IIndicator> mHeaderView;
    protected IRefreshView<IIndicator> mFooterView;
    /** The content view. */
    protected View mTargetView;
    /** A scrolling view to watch instead of the content, when set. */
    protected View mScrollTargetView;
    /** The scrolling view found inside a content that does not scroll itself. */
    protected View mAutoFoundScrollTargetView;
    protected DefaultIndicator mIndicator;
    protected byte mStatus = SR_STATUS_INIT;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreScrollCallback mLoadMoreScrollCallback;

    private boolean mDisableRefresh;
    private boolean mDisableLoadMore;
    private boolean mEnableOverScroll = true;
    private boolean mEnableAutoRefresh;
    private boolean mEnableAutoLoadMore;
    private boolean mDisableLoadMoreWhenContentNotFull;
    private boolean mEnableSmoothRollbackWhenCompleted;
    private boolean mEnableNextPtrAtOnce;
    /** SyncScrollingRefreshLayout: also keep the rows still while the header slides away. */
    protected boolean mSyncScrollHeader;

    private float mHeaderOffset;
    private float mFooterOffset;
    /** Part of the header/footer offset by which the content is moved down/up. */
    private float mHeaderShift;
    private float mFooterShift;
    /** The current move is an over-scroll without a refresh (header/footer stay hidden). */
    private boolean mPureScroll;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private int mDragging; // 0 none, 1 header, 2 footer
    private ValueAnimator mAnimator;
    private int mLastScrollState; // -1 top, 1 end, 0 between

    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = this::onContentScrolled;
    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onContentScrolled();
        }
    };
    private RecyclerView mWatchedRecyclerView;

    public SmoothRefreshLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Set-up run by every constructor; subclasses put their header and footer here.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        createIndicator();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void createIndicator() {
        mIndicator = new DefaultIndicator();
    }

    // ---- settings ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreScrollCallback(OnLoadMoreScrollCallback callback) {
        mLoadMoreScrollCallback = callback;
    }

    public void setDisableRefresh(boolean disable) {
        mDisableRefresh = disable;
    }

    public void setDisableLoadMore(boolean disable) {
        mDisableLoadMore = disable;
    }

    /**
     * With refreshing (or loading more) turned off, the content can still be pulled a little past
     * its edge and springs back.
     */
    public void setEnableOverScroll(boolean enable) {
        mEnableOverScroll = enable;
    }

    /**
     * Reaching the top of the content by scrolling starts a refresh.
     */
    public void setEnableAutoRefresh(boolean enable) {
        mEnableAutoRefresh = enable;
    }

    /**
     * Reaching the end of the content by scrolling starts a load-more.
     */
    public void setEnableAutoLoadMore(boolean enable) {
        mEnableAutoLoadMore = enable;
    }

    /**
     * No load-more while the content is too short to scroll.
     */
    public void setDisableLoadMoreWhenContentNotFull(boolean disable) {
        mDisableLoadMoreWhenContentNotFull = disable;
    }

    /**
     * After refreshComplete() the header/footer slides away; otherwise it goes at once.
     */
    public void setEnableSmoothRollbackWhenCompleted(boolean enable) {
        mEnableSmoothRollbackWhenCompleted = enable;
    }

    /**
     * A new pull may start while the header/footer of the finished one is still sliding away.
     */
    public void setEnableNextPtrAtOnce(boolean enable) {
        mEnableNextPtrAtOnce = enable;
    }

    public void setHeaderView(IRefreshView header) {
        if (header.getType() != IRefreshView.TYPE_HEADER) {
            throw new IllegalArgumentException("Wrong type, HeaderView type must be TYPE_HEADER");
        }
        replaceRefreshView(mHeaderView, header);
        mHeaderView = header;
    }

    public void setFooterView(IRefreshView footer) {
        if (footer.getType() != IRefreshView.TYPE_FOOTER) {
            throw new IllegalArgumentException("Wrong type, FooterView type must be TYPE_FOOTER");
        }
        replaceRefreshView(mFooterView, footer);
        mFooterView = footer;
    }

    public IRefreshView<IIndicator> getHeaderView() {
        return mHeaderView;
    }

    public IRefreshView<IIndicator> getFooterView() {
        return mFooterView;
    }

    /**
     * Ends the running refresh or load-more: the header/footer is told and goes away.
     */
    public void refreshComplete() {
        // Completion happens at once here; the library can first hold the header in sight for a
        // settable minimum loading time.
        completeRefresh(true);
    }

    private void completeRefresh(boolean isSuccessful) {
        if (mStatus != SR_STATUS_REFRESHING && mStatus != SR_STATUS_LOADING_MORE) {
            if (mDragging == 0 && (mHeaderOffset > 0 || mFooterOffset > 0)) {
                rollBack(true);
            }
            return;
        }
        boolean header = mStatus == SR_STATUS_REFRESHING;
        mStatus = SR_STATUS_COMPLETE;
        IRefreshView<IIndicator> view = header ? mHeaderView : mFooterView;
        if (view != null) {
            view.onRefreshComplete(this, isSuccessful);
        }
        if (mDragging == 0) {
            rollBack(mEnableSmoothRollbackWhenCompleted);
        }
    }

    // ---- children ----

    private void replaceRefreshView(IRefreshView<IIndicator> old, IRefreshView<IIndicator> view) {
        if (old != null && old.getView() != view.getView()) {
            removeView(old.getView());
        }
        View v = view.getView();
        if (v.getParent() != this) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            addView(v, lp == null ? new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    : lp);
        }
        if (mStatus == SR_STATUS_INIT) {
            view.onReset(this);
        }
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // refresh views written in the layout take the place of the ones set up in init
        java.util.List<IRefreshView> declared = new java.util.ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IRefreshView && !isRefreshChild(child)) {
                declared.add((IRefreshView) child);
            }
        }
        for (IRefreshView view : declared) {
            if (view.getType() == IRefreshView.TYPE_HEADER) {
                setHeaderView(view);
            } else if (view.getType() == IRefreshView.TYPE_FOOTER) {
                setFooterView(view);
            }
        }
        findTarget();
    }

    private boolean isRefreshChild(View child) {
        return (mHeaderView != null && child == mHeaderView.getView())
                || (mFooterView != null && child == mFooterView.getView());
    }

    private void findTarget() {
        if (mTargetView != null && mTargetView.getParent() == this) {
            return;
        }
        mTargetView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isRefreshChild(child)) {
                mTargetView = child;
                break;
            }
        }
        mAutoFoundScrollTargetView = null;
        if (mTargetView != null && !isScrollingView(mTargetView)) {
            mAutoFoundScrollTargetView = findScrollingView(mTargetView);
        }
        watchScrolling();
    }

    private static boolean isScrollingView(View view) {
        return view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof WebView;
    }

    private static View findScrollingView(View view) {
        if (isScrollingView(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view whose scroll decides whether a pull may start. */
    private View scrollTarget() {
        if (mScrollTargetView != null) {
            return mScrollTargetView;
        }
        if (mAutoFoundScrollTargetView != null) {
            return mAutoFoundScrollTargetView;
        }
        return mTargetView;
    }

    private boolean canScrollUp() {
        View v = scrollTarget();
        return v != null && v.canScrollVertically(-1);
    }

    private boolean canScrollDown() {
        View v = scrollTarget();
        return v != null && v.canScrollVertically(1);
    }

    private boolean contentNotFull() {
        return !canScrollUp() && !canScrollDown();
    }

    // ---- layout ----

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findTarget();
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isRefreshChild(child)) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxH = Math.max(maxH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int width = resolveSize(Math.max(maxW + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int height = resolveSize(Math.max(maxH + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureRefreshView(mHeaderView, width);
        measureRefreshView(mFooterView, width);
        mIndicator.setHeaderHeight(refreshViewHeight(mHeaderView));
        mIndicator.setFooterHeight(refreshViewHeight(mFooterView));
    }

    private void measureRefreshView(IRefreshView<IIndicator> view, int width) {
        if (view == null || view.getView().getVisibility() == GONE) {
            return;
        }
        View v = view.getView();
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int w = Math.max(0, width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec;
        if (view.getCustomHeight() > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(view.getCustomHeight(), MeasureSpec.EXACTLY);
        } else if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(widthSpec, heightSpec);
    }

    private int refreshViewHeight(IRefreshView<IIndicator> view) {
        if (view == null || view.getView().getVisibility() == GONE) {
            return 0;
        }
        return view.getCustomHeight() > 0 ? view.getCustomHeight() : view.getView().getMeasuredHeight();
    }

    /**
     * The refresh view's style is never read here: the header is always laid out just above the
     * content and the footer just below it, then moved by translation, whereas the library places
     * them by IRefreshView's style (default, scale, pin, follow and the like).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            if (mHeaderView != null && child == mHeaderView.getView()) {
                int h = child.getMeasuredHeight();
                child.layout(left, top - h, left + child.getMeasuredWidth(), top);
            } else if (mFooterView != null && child == mFooterView.getView()) {
                int h = child.getMeasuredHeight();
                child.layout(left, bottom, left + child.getMeasuredWidth(), bottom + h);
            } else {
                int ct = top + lp.topMargin;
                child.layout(left, ct, left + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
        }
        applyPositions();
        // changes of the content itself (new rows ...) start no auto refresh, only scrolling does
        mLastScrollState = scrollState();
    }

    private void applyPositions() {
        float contentY = mHeaderShift - mFooterShift;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeaderView != null && child == mHeaderView.getView()) {
                child.setTranslationY(mPureScroll ? 0 : mHeaderOffset);
            } else if (mFooterView != null && child == mFooterView.getView()) {
                child.setTranslationY(mPureScroll ? 0 : -mFooterOffset);
            } else {
                child.setTranslationY(contentY);
            }
        }
    }

    // ---- moving ----

    /**
     * Moves the header (and the content with it) by delta px, positive pulling it further out.
     */
    protected void moveHeaderPos(float delta) {
        float old = mHeaderOffset;
        mHeaderOffset = Math.max(0, mHeaderOffset + delta);
        float moved = mHeaderOffset - old;
        if (moved >= 0) {
            mHeaderShift += moved;
        } else {
            float shrink = Math.min(mHeaderShift, -moved);
            mHeaderShift -= shrink;
            if (mSyncScrollHeader && shrink > 0 && !mPureScroll && canScrollUp()) {
                // rows loaded above come into sight while the rows shown stay still
                compatScroll(scrollTarget(), -shrink);
            }
        }
        if (mHeaderOffset == 0) {
            mHeaderShift = 0;
        }
        applyPositions();
        mIndicator.setCurrentPos(IIndicator.MOVING_HEADER, Math.round(mHeaderOffset));
        notifyPosition(mHeaderView);
    }

    /**
     * Moves the footer by delta px, positive pulling it further out. Going out, the content moves
     * up with it; going back, the content is scrolled on instead of moving back down.
     */
    protected void moveFooterPos(float delta) {
        float old = mFooterOffset;
        mFooterOffset = Math.max(0, mFooterOffset + delta);
        float moved = mFooterOffset - old;
        if (moved >= 0) {
            mFooterShift += moved;
        } else {
            float shrink = Math.min(mFooterShift, -moved);
            mFooterShift -= shrink;
            if (shrink > 0 && !mPureScroll && canScrollDown()) {
                compatLoadMoreScroll(scrollTarget(), shrink);
            }
        }
        if (mFooterOffset == 0) {
            mFooterShift = 0;
        }
        applyPositions();
        mIndicator.setCurrentPos(IIndicator.MOVING_FOOTER, Math.round(mFooterOffset));
        notifyPosition(mFooterView);
    }

    /**
     * Scrolls the content by distance px while the footer moves: through the callback when one
     * is set, else by the view's own scrolling.
     */
    protected void compatLoadMoreScroll(View view, float distance) {
        if (view == null) {
            return;
        }
        if (mLoadMoreScrollCallback != null) {
            mLoadMoreScrollCallback.onScroll(view, distance);
        } else {
            compatScroll(view, distance);
        }
    }

    private static void compatScroll(View view, float distance) {
        if (view == null) {
            return;
        }
        int d = Math.round(distance);
        if (view instanceof RecyclerView) {
            view.scrollBy(0, d);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(d);
        } else {
            view.scrollBy(0, d);
        }
    }

    private void notifyPosition(IRefreshView<IIndicator> view) {
        if (view == null) {
            return;
        }
        byte status = mStatus;
        if (mPureScroll) {
            view.onPureScrollPositionChanged(this, status, mIndicator);
        } else {
            view.onRefreshPositionChanged(this, status, mIndicator);
        }
    }

    private void animateOffset(final boolean header, float to, final Runnable end) {
        cancelAnimation();
        float from = header ? mHeaderOffset : mFooterOffset;
        if (from == to) {
            if (end != null) {
                end.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (header) {
                moveHeaderPos(value - mHeaderOffset);
            } else {
                moveFooterPos(value - mFooterOffset);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            a.cancel();
        }
    }

    /**
     * Sends the header/footer back out of sight, then everything is at rest again.
     */
    private void rollBack(boolean smooth) {
        Runnable done = this::onBackAtRest;
        if (mHeaderOffset > 0) {
            if (smooth) {
                animateOffset(true, 0, done);
            } else {
                cancelAnimation();
                moveHeaderPos(-mHeaderOffset);
                done.run();
            }
        } else if (mFooterOffset > 0) {
            if (smooth) {
                animateOffset(false, 0, done);
            } else {
                cancelAnimation();
                moveFooterPos(-mFooterOffset);
                done.run();
            }
        } else {
            done.run();
        }
    }

    private void onBackAtRest() {
        if (mStatus == SR_STATUS_REFRESHING || mStatus == SR_STATUS_LOADING_MORE) {
            return;
        }
        mStatus = SR_STATUS_INIT;
        mPureScroll = false;
        mHeaderShift = 0;
        mFooterShift = 0;
        applyPositions();
        mIndicator.setCurrentPos(IIndicator.MOVING_NONE, 0);
        if (mHeaderView != null) {
            mHeaderView.onReset(this);
        }
        if (mFooterView != null) {
            mFooterView.onReset(this);
        }
    }

    private void startRefreshing(boolean header) {
        mStatus = header ? SR_STATUS_REFRESHING : SR_STATUS_LOADING_MORE;
        IRefreshView<IIndicator> view = header ? mHeaderView : mFooterView;
        if (view != null) {
            view.onRefreshBegin(this, mIndicator);
        }
        int height = header ? mIndicator.getHeaderHeight() : mIndicator.getFooterHeight();
        animateOffset(header, height, null);
        if (mRefreshListener != null) {
            if (header) {
                mRefreshListener.onRefreshing();
            } else {
                mRefreshListener.onLoadingMore();
            }
        }
    }

    // ---- starting a refresh ----

    private boolean atRest() {
        return mStatus == SR_STATUS_INIT
                || (mStatus == SR_STATUS_COMPLETE && mEnableNextPtrAtOnce);
    }

    /**
     * A refresh may start; a pull by finger also needs a header to show.
     */
    private boolean refreshAllowed(boolean byFinger) {
        return !mDisableRefresh && (mHeaderView != null ? mHeaderView.getView().getVisibility() != GONE : !byFinger);
    }

    /**
     * A load-more may start; a pull by finger also needs a footer to show.
     */
    private boolean loadMoreAllowed(boolean byFinger) {
        return !mDisableLoadMore && (mFooterView != null ? mFooterView.getView().getVisibility() != GONE : !byFinger)
                && !(mDisableLoadMoreWhenContentNotFull && contentNotFull());
    }

    private void prepare(boolean header, boolean pure) {
        cancelAnimation();
        if (mStatus == SR_STATUS_COMPLETE) {
            // the finished one is dropped at once for the new pull
            mStatus = SR_STATUS_INIT;
            moveHeaderPos(-mHeaderOffset);
            moveFooterPos(-mFooterOffset);
            onBackAtRest();
        }
        mPureScroll = pure;
        if (!pure) {
            mStatus = SR_STATUS_PREPARE;
            IRefreshView<IIndicator> view = header ? mHeaderView : mFooterView;
            if (view != null) {
                view.onRefreshPrepare(this);
            }
        }
    }

    private int scrollState() {
        return !canScrollUp() ? -1 : (!canScrollDown() ? 1 : 0);
    }

    private void onContentScrolled() {
        int state = scrollState();
        int last = mLastScrollState;
        mLastScrollState = state;
        if (state == last || mDragging != 0 || !atRest() || mStatus == SR_STATUS_COMPLETE) {
            return;
        }
        if (state == 1 && mEnableAutoLoadMore && loadMoreAllowed(false)) {
            prepare(false, false);
            startRefreshing(false);
        } else if (state == -1 && mEnableAutoRefresh && refreshAllowed(false) && canScrollDown()) {
            prepare(true, false);
            startRefreshing(true);
        }
    }

    private void watchScrolling() {
        View target = scrollTarget();
        RecyclerView rv = target instanceof RecyclerView ? (RecyclerView) target : null;
        if (rv != mWatchedRecyclerView) {
            if (mWatchedRecyclerView != null) {
                mWatchedRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
            }
            mWatchedRecyclerView = rv;
            if (rv != null) {
                rv.addOnScrollListener(mRecyclerScrollListener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mTargetView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = 0;
                mIndicator.setTouched(true);
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - mLastY;
                mLastY = y;
                if (mDragging == 0) {
                    float totalY = y - mDownY;
                    float totalX = ev.getX() - mDownX;
                    if (Math.abs(totalY) > mTouchSlop && Math.abs(totalY) > Math.abs(totalX) && atRest()) {
                        if (totalY > 0 && !canScrollUp() && mFooterOffset == 0) {
                            boolean refresh = refreshAllowed(true);
                            if (refresh || mEnableOverScroll) {
                                prepare(true, !refresh);
                                mDragging = 1;
                            }
                        } else if (totalY < 0 && !canScrollDown() && mHeaderOffset == 0) {
                            boolean loadMore = loadMoreAllowed(true);
                            if (loadMore || mEnableOverScroll) {
                                prepare(false, !loadMore);
                                mDragging = 2;
                            }
                        }
                        if (mDragging != 0) {
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                    if (mDragging == 0) {
                        return super.dispatchTouchEvent(ev);
                    }
                    return true;
                }
                // The resistance is fixed at 1.65 here; the library lets it be set for header and
                // footer.
                float view = dy / RESISTANCE;
                if (mDragging == 1) {
                    // The cap of 2.5 times the header or footer height is fixed here, where the
                    // library has a settable maximum move ratio.
                    float max = Math.max(mIndicator.getHeaderHeight(), 1) * MAX_PULL_RATIO;
                    moveHeaderPos(Math.min(view, max - mHeaderOffset));
                    if (mHeaderOffset <= 0) {
                        handBack(ev);
                    }
                } else {
                    float max = Math.max(mIndicator.getFooterHeight(), 1) * MAX_PULL_RATIO;
                    moveFooterPos(Math.min(-view, max - mFooterOffset));
                    if (mFooterOffset <= 0) {
                        handBack(ev);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIndicator.setTouched(false);
                if (mDragging != 0) {
                    boolean header = mDragging == 1;
                    mDragging = 0;
                    onFingerUp(header);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return mDragging != 0 || super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The pull went back to nothing: the content gets the finger again.
     */
    private void handBack(MotionEvent ev) {
        mDragging = 0;
        mDownX = ev.getX();
        mDownY = ev.getY();
        onBackAtRest();
        MotionEvent down = MotionEvent.obtain(ev);
        down.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(down);
        down.recycle();
    }

    private void onFingerUp(boolean header) {
        IRefreshView<IIndicator> view = header ? mHeaderView : mFooterView;
        if (view != null && !mPureScroll) {
            view.onFingerUp(this, mIndicator);
        }
        float offset = header ? mHeaderOffset : mFooterOffset;
        int trigger = header ? mIndicator.getHeaderHeight() : mIndicator.getFooterHeight();
        // Here a refresh starts as soon as the offset reaches the full header or footer height,
        // whereas the library compares the offset with a settable ratio of that height.
        if (!mPureScroll && mStatus == SR_STATUS_PREPARE && trigger > 0 && offset >= trigger) {
            startRefreshing(header);
        } else {
            if (mStatus == SR_STATUS_PREPARE) {
                mStatus = SR_STATUS_INIT;
            }
            rollBack(true);
        }
    }
}

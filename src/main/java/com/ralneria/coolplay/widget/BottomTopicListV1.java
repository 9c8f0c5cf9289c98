/*
 * The view's translationY is the single record of how far the card sits below its resting place: 0
 * means fully shown, its height means fully out. Programmatic moves go through animateTo, and
 * drags go through moveTo directly. Both report the exposed height to the listener, so the map
 * follows every frame. A touch first passes through onInterceptTouchEvent, which takes over only
 * downward drags, and onTouchEvent then moves the card and decides on release whether to hide it
 * or spring back. The view is GONE while hidden, and init must run before show does anything.
 */
package com.ralneria.coolplay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralneria.coolplay.adapter.BottomTopicListAdapter;
import com.ralneria.coolplay.domain.Topic_1;

import java.util.List;

/**
 * Horizontal pager of topic cards that slides up from the bottom of the map. show(position) slides
 * it in at that topic; dragging it down far enough (or flinging it down) slides it out again.
 * While it moves, the listener hears how far the card reaches above the bottom, so the map's
 * controls can move along, and when the user pages, which topic is now shown.
 */
public class BottomTopicListV1 extends FrameLayout {

    /**
     * Slide time in milliseconds, for both the slide in and the slide out.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Replaced on every init, so a reference kept from before goes stale.
     */
    public BottomTopicListAdapter bottomTopicAdapter;
    private ViewPager viewPager;
    private InteractionListener listener;
    /**
     * Only one slide runs at a time; a new slide or a drag cancels the running one.
     */
    private ValueAnimator animator;

    /**
     * These fields hold the drag state, shared between intercepting and handling touches. A
     * gesture's start point is set on its down event.
     */
    private final int touchSlop;
    private float downY;
    private float startTranslationY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public BottomTopicListV1(Context context) {
        this(context, null);
    }

    public BottomTopicListV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The view starts hidden, so the first show slides it up from below.
        setVisibility(GONE);
    }

    /**
     * Binds the pager to the topic list itself; after changing the list call one of the notify
     * methods.
     */
    public void init(List<Topic_1> topicList) {
        // The pager and its page listener are made once; a later init only swaps the adapter.
        if (viewPager == null) {
            viewPager = new ViewPager(getContext());
            // The pager gets a generated id because Android saves view state only for views that
            // have an id.
            viewPager.setId(generateViewId());
            addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (listener != null) {
                        listener.onPageChange(position);
                    }
                }
            });
        }
        bottomTopicAdapter = new BottomTopicListAdapter(getContext(), topicList);
        viewPager.setAdapter(bottomTopicAdapter);
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the list in (if hidden) and turns to the topic at position; null keeps the current
     * page.
     */
    public void show(Integer position) {
        if (bottomTopicAdapter == null) {
            return;
        }
        // Out-of-range positions are ignored, so an empty list or a stale index does not turn the
        // page.
        if (position != null && position >= 0 && position < bottomTopicAdapter.getCount()) {
            // Page turns are animated only while the list is on screen; while it is hidden the
            // page switches at once.
            viewPager.setCurrentItem(position, isShown());
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            // Leaving GONE gives the view no height until the next layout, so the start position
            // is set in a post. A 600 px card then starts at translationY 600 and slides to 0.
            post(new Runnable() {
                @Override
                public void run() {
                    setTranslationY(getHeight());
                    animateTo(0, false);
                }
            });
        } else if (getTranslationY() != 0) {
            animateTo(0, false);
        }
    }

    private void hide() {
        if (getVisibility() == VISIBLE) {
            // Sliding out by the full height ends with GONE and onHide.
            animateTo(getHeight(), true);
        }
    }

    public void notifyDataSetChange() {
        if (bottomTopicAdapter != null) {
            bottomTopicAdapter.notifyDataSetChanged();
            // Nothing is left to show, so the list slides away.
            if (bottomTopicAdapter.getCount() == 0) {
                hide();
            }
        }
    }

    /**
     * The pager rebuilds every page on a change, so one changed item refreshes the whole set.
     */
    public void notifyItemChange(int position) {
        notifyDataSetChange();
    }

    public void notifyItemRemove(int position) {
        notifyDataSetChange();
    }

    private void animateTo(final float targetTranslationY, final boolean hideAtEnd) {
        // Cancelling makes Android call onAnimationCancel and then onAnimationEnd on the old
        // animator. The canceled flag stops that end from snapping to the old target or hiding the
        // view.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), targetTranslationY);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // canceled belongs to this listener alone, so each slide tracks only its own
                // cancellation.
                if (canceled) {
                    return;
                }
                moveTo(targetTranslationY);
                if (hideAtEnd) {
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onHide();
                    }
                }
            }
        });
        animator.start();
    }

    private void moveTo(float translationY) {
        setTranslationY(translationY);
        if (listener != null) {
            // The exposed height is height minus translation, never below 0; with height 600 and
            // translation 200 the listener gets 400.
            listener.onScrolled(Math.max(0, getHeight() - translationY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger while dragging.
                downY = ev.getRawY();
                startTranslationY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag is taken from the pager; sideways moves page as usual.
                if (ev.getRawY() - downY > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // The tracker is obtained when first needed and recycled at the end of each gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here only when no child took it, for example on empty space;
                // returning true keeps the gesture.
                downY = event.getRawY();
                startTranslationY = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // Here a drag may start in either direction, once it passes the touch slop.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    // The clamp keeps the card from rising above its resting place. From 0, dy -50
                    // stays at 0 and dy 120 gives 120.
                    moveTo(Math.max(0, startTranslationY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is in pixels per second; a positive Y velocity points down.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                // The tracker is recycled right after reading it; the next gesture obtains a new
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    dragging = false;
                    // Past a third of its height, or flung down, the list goes; otherwise it
                    // springs back.
                    boolean flungDown = velocityY > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4;
                    // A third of the height is the cutoff; for a 600 px card, a release below 200
                    // px hides it.
                    if (getTranslationY() > getHeight() / 3f || flungDown) {
                        hide();
                    } else {
                        animateTo(0, false);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface InteractionListener {
        /**
         * 切换到了第position个主题
         */
        void onPageChange(int position);

        /**
         * 列表露出底部的高度（像素）
         */
        void onScrolled(float mapTranslationY);

        /**
         * 列表已隐藏
         */
        void onHide();
    }
}

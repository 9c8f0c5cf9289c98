package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The app's own bottom sheet behaviour (not part of the material library; it sits in the library's
 * package to reach the sheet's parent height). It adds setStateHidden, which hides the sheet below
 * a height the caller gives, for pages whose window height changes while the sheet is open (the
 * soft keyboard), where the height the behaviour measured at its last layout is stale.
 * A layout names it in app:layout_behavior.
 */
public class BottomSheetBehaviorV2<V extends View> extends BottomSheetBehavior<V> {

    public BottomSheetBehaviorV2() {
        super();
    }

    public BottomSheetBehaviorV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behaviour of a direct child of a CoordinatorLayout. A child that carries a plain (or no)
     * bottom sheet behaviour gets a BottomSheetBehaviorV2 in its place.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorV2<V> fromV2(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        CoordinatorLayout.Behavior<?> behavior = lp.getBehavior();
        if (behavior instanceof BottomSheetBehaviorV2) {
            return (BottomSheetBehaviorV2<V>) behavior;
        }
        BottomSheetBehaviorV2<V> behaviorV2 = new BottomSheetBehaviorV2<>();
        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior<?> old = (BottomSheetBehavior<?>) behavior;
            behaviorV2.setPeekHeight(old.getPeekHeight());
            behaviorV2.setHideable(old.isHideable());
            behaviorV2.setSkipCollapsed(old.getSkipCollapsed());
            behaviorV2.setFitToContents(old.isFitToContents());
        }
        lp.setBehavior(behaviorV2);
        view.requestLayout();
        return behaviorV2;
    }

    /**
     * Hides the sheet by settling it at the given parent height (in pixels, e.g. the window's
     * current height) instead of the height measured at the last layout.
     */
    public void setStateHidden(int parentHeight) {
        if (parentHeight > 0) {
            this.parentHeight = parentHeight;
        }
        setState(STATE_HIDDEN);
    }
}

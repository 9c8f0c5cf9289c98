// Stand-in for the ViewAnimator library's AnimationBuilder (not served by the registry).
// One step of a ViewAnimator chain: property animations of its views that play together, with
// the step's duration and interpolator. A single value animates from the view's current value;
// values that are not finite numbers (e.g. a size ratio of an unmeasured view) are left out.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private static final long DEFAULT_DURATION = 300;

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private Interpolator interpolator;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views == null ? new View[0] : views;
    }

    private AnimationBuilder property(Property<View, Float> property, float... values) {
        if (values == null || values.length == 0) {
            return this;
        }
        for (float v : values) {
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                return this;
            }
        }
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, property, values));
            }
        }
        return this;
    }

    public AnimationBuilder translationX(float... x) {
        return property(View.TRANSLATION_X, x);
    }

    public AnimationBuilder translationY(float... y) {
        return property(View.TRANSLATION_Y, y);
    }

    public AnimationBuilder alpha(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    public AnimationBuilder scaleX(float... scaleX) {
        return property(View.SCALE_X, scaleX);
    }

    public AnimationBuilder scaleY(float... scaleY) {
        return property(View.SCALE_Y, scaleY);
    }

    public AnimationBuilder scale(float... scale) {
        scaleX(scale);
        return scaleY(scale);
    }

    public AnimationBuilder rotation(float... rotation) {
        return property(View.ROTATION, rotation);
    }

    public AnimationBuilder rotationY(float... y) {
        return property(View.ROTATION_Y, y);
    }

    /**
     * Grows from small and faint to full size.
     */
    public AnimationBuilder zoomIn() {
        return scale(0.45f, 1f).alpha(0f, 1f);
    }

    /**
     * Shrinks while fading away.
     */
    public AnimationBuilder zoomOut() {
        return scale(1f, 0.3f, 0f).alpha(1f, 1f, 0f);
    }

    public AnimationBuilder fadeIn() {
        return alpha(0f, 0.25f, 0.5f, 0.75f, 1f);
    }

    /**
     * Turns in round the vertical axis while appearing.
     */
    public AnimationBuilder flipHorizontal() {
        return rotationY(90f, -15f, 15f, 0f).alpha(0.25f, 0.5f, 0.75f, 1f);
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start startListener) {
        viewAnimator.setStartListener(startListener);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        viewAnimator.setStopListener(stopListener);
        return this;
    }

    /**
     * The next step of the chain; it plays when this one has ended.
     */
    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.addAnimationBuilder(views);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    AnimatorSet createAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        return set;
    }
}

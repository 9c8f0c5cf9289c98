// Stand-in for the ViewAnimator library's ViewAnimator (not served by the registry).
// A chain of AnimationBuilder steps played one after another over Android's ObjectAnimator /
// AnimatorSet. onStart fires when the chain starts, onStop when its last step ends or it is
// cancelled.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final List<AnimationBuilder> steps = new ArrayList<>();
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;
    private AnimatorSet running;

    public ViewAnimator() {
    }

    public static AnimationBuilder animate(View... views) {
        ViewAnimator viewAnimator = new ViewAnimator();
        return viewAnimator.addAnimationBuilder(views);
    }

    AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        steps.add(builder);
        return builder;
    }

    void setStartListener(AnimationListener.Start startListener) {
        this.startListener = startListener;
    }

    void setStopListener(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
    }

    public ViewAnimator start() {
        if (running != null) {
            running.cancel();
        }
        List<Animator> sequence = new ArrayList<>();
        for (AnimationBuilder step : steps) {
            sequence.add(step.createAnimatorSet());
        }
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(sequence);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    running = null;
                }
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        running = set;
        set.start();
        return this;
    }

    /**
     * Stops the running chain where it is; a chain that never started is left alone.
     */
    public void cancel() {
        if (running != null) {
            running.cancel();
        }
    }
}

/*
 * Stand-in written for this project for florent37's ViewAnimator library
 * (com.github.florent37:viewanimator), which no package registry serves. It offers only the calls
 * the app makes: ViewAnimator.animate(view).alpha(from, to) or .backgroundColor(from, to), then
 * .duration(ms) and .start(). The animations are real, run by Android's property animators.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewAnimator {

    /**
     * The alpha and background animations last started on each view. A newer animation of the same
     * property on the same view cancels the older one, so the newest call decides the end value.
     */
    private static final Map<View, Animator> RUNNING_ALPHA = new WeakHashMap<>();
    private static final Map<View, Animator> RUNNING_BACKGROUND = new WeakHashMap<>();

    private final View view;
    private final List<Step> steps = new ArrayList<>();
    private long duration = 300;

    private static class Step {
        final Map<View, Animator> running;
        final Animator animator;
        final Runnable endValue;

        Step(Map<View, Animator> running, Animator animator, Runnable endValue) {
            this.running = running;
            this.animator = animator;
            this.endValue = endValue;
        }
    }

    private ViewAnimator(View view) {
        this.view = view;
    }

    /**
     * A null view gives a builder whose start() does nothing.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator alpha(float from, final float to) {
        if (view != null) {
            steps.add(new Step(RUNNING_ALPHA, ObjectAnimator.ofFloat(view, View.ALPHA, from, to), new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(to);
                }
            }));
        }
        return this;
    }

    public ViewAnimator backgroundColor(int from, final int to) {
        if (view != null) {
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            steps.add(new Step(RUNNING_BACKGROUND, animator, new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundColor(to);
                }
            }));
        }
        return this;
    }

    public ViewAnimator duration(long ms) {
        this.duration = ms;
        return this;
    }

    /**
     * A duration of 0 (or less) sets the end values at once, without going through an animator.
     */
    public ViewAnimator start() {
        if (view == null) {
            return this;
        }
        for (final Step step : steps) {
            Animator previous = step.running.remove(view);
            if (previous != null) {
                previous.cancel();
            }
            if (duration <= 0) {
                step.endValue.run();
                continue;
            }
            step.animator.setDuration(duration);
            step.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (step.running.get(view) == animation) {
                        step.running.remove(view);
                    }
                }
            });
            step.running.put(view, step.animator);
            step.animator.start();
        }
        return this;
    }
}

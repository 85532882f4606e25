// Stands in for com.daimajia.androidanimations.library.BaseViewAnimator (daimajia AndroidViewAnimations): an animation
// of one view, built by prepare(target) into its AnimatorSet (the animator agent) and run by start().
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class BaseViewAnimator {

    public static final long DURATION = 1000;

    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    /** Puts the animators for target into the animator agent. */
    protected abstract void prepare(View target);

    public BaseViewAnimator setTarget(View target) {
        prepare(target);
        return this;
    }

    public void animate() {
        start();
    }

    /**
     * Animators keep Android's 300 ms default unless setDuration ran; the library's start applies
     * DURATION.
     */
    public void start() {
        mAnimatorSet.start();
    }

    /**
     * Gives the duration to each animator prepare() put in the agent; a nested AnimatorSet keeps the durations its
     * maker gave it.
     */
    public BaseViewAnimator setDuration(long duration) {
        for (Animator animator : mAnimatorSet.getChildAnimations()) {
            if (!(animator instanceof AnimatorSet)) animator.setDuration(duration);
        }
        return this;
    }

    public BaseViewAnimator setStartDelay(long delay) {
        mAnimatorSet.setStartDelay(delay);
        return this;
    }

    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }

    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public void cancel() {
        mAnimatorSet.cancel();
    }

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }
}

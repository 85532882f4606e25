// Stands in for com.daimajia.androidanimations.library.YoYo (daimajia AndroidViewAnimations): composes a technique or a
// BaseViewAnimator with duration, delay, interpolator and listeners, and plays it on a view.
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class YoYo {

    public interface AnimatorCallback {
        void call(Animator animator);
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique.getAnimator());
    }

    public static AnimationComposer with(BaseViewAnimator animator) {
        return new AnimationComposer(animator);
    }

    public static final class AnimationComposer {

        private final BaseViewAnimator animator;
        private long duration = BaseViewAnimator.DURATION;
        private long delay = 0;
        private Interpolator interpolator;
        private final List<Animator.AnimatorListener> listeners = new ArrayList<>();

        private AnimationComposer(BaseViewAnimator animator) {
            this.animator = animator;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer delay(long delay) {
            this.delay = delay;
            return this;
        }

        public AnimationComposer interpolate(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            listeners.add(listener);
            return this;
        }

        public AnimationComposer onStart(final AnimatorCallback callback) {
            listeners.add(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    callback.call(animation);
                }
            });
            return this;
        }

        public AnimationComposer onEnd(final AnimatorCallback callback) {
            listeners.add(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.call(animation);
                }
            });
            return this;
        }

        public YoYoString playOn(View target) {
            animator.setTarget(target);
            animator.setDuration(duration);
            animator.setStartDelay(delay);
            if (interpolator != null) animator.setInterpolator(interpolator);
            for (Animator.AnimatorListener listener : listeners) animator.addAnimatorListener(listener);
            animator.animate();
            return new YoYoString(animator);
        }
    }

    /** A playing animation, which can be stopped. */
    public static final class YoYoString {

        private final BaseViewAnimator animator;

        private YoYoString(BaseViewAnimator animator) {
            this.animator = animator;
        }

        /**
         * Only cancels the animator, whereas the library's YoYoString.stop() also resets the
         * target view's animated properties by default.
         */
        public void stop() {
            animator.cancel();
        }
    }
}

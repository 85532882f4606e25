// Stands in for com.daimajia.androidanimations.library.Techniques (daimajia AndroidViewAnimations): the named view
// animations the app plays, each a BaseViewAnimator of property animators on the target view.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public enum Techniques {

    /** Fades in while sliding in from a quarter of its width on the left. */
    FadeInLeft {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(target, "translationX", -target.getWidth() / 4f, 0f));
                }
            };
        }
    },

    FadeOut {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 1f, 0f));
                }
            };
        }
    },

    /** Fades out while sliding a quarter of its width to the right. */
    FadeOutRight {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
                            ObjectAnimator.ofFloat(target, "translationX", 0f, target.getWidth() / 4f));
                }
            };
        }
    },

    /** Fades out while rising a quarter of its height. */
    FadeOutUp {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
                            ObjectAnimator.ofFloat(target, "translationY", 0f, -target.getHeight() / 4f));
                }
            };
        }
    },

    /** Shakes sideways with a slight tilt, each swing smaller, and comes back to rest. */
    Wobble {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    float w = target.getWidth();
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "translationX",
                                    0f, -0.25f * w, 0.2f * w, -0.15f * w, 0.1f * w, -0.05f * w, 0f),
                            ObjectAnimator.ofFloat(target, "rotation", 0f, -5f, 3f, -3f, 2f, -1f, 0f));
                }
            };
        }
    },

    /** Grows from under half its size to full size while fading in. */
    ZoomIn {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1f),
                            ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1f),
                            ObjectAnimator.ofFloat(target, "alpha", 0f, 1f));
                }
            };
        }
    },

    /** Shrinks to half its size while fading out and moving its own width to the right. */
    ZoomOutRight {
        @Override
        public BaseViewAnimator getAnimator() {
            return new BaseViewAnimator() {
                @Override
                protected void prepare(View target) {
                    getAnimatorAgent().playTogether(
                            ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
                            ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.5f),
                            ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.5f),
                            ObjectAnimator.ofFloat(target, "translationX", 0f, target.getWidth()));
                }
            };
        }
    };

    /** A new animator for this technique. */
    public abstract BaseViewAnimator getAnimator();
}

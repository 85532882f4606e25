// Stands in for com.airbnb.lottie.LottieAnimationView (Lottie): an image view whose animation runs for a moment (one
// second at speed 1), drawing a plain ring that fills as it plays, and tells its animator listeners as it starts and
// ends.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    private static final long DURATION = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed = 1f;
    private float progress;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public float getSpeed() {
        return speed;
    }

    /** The animation runs speed times as fast as at 1 (the sign gives no direction here). */
    public void setSpeed(float speed) {
        this.speed = speed;
        animator.setDuration(speed != 0f ? (long) (DURATION / Math.abs(speed)) : DURATION);
    }

    public void playAnimation() {
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animator.isRunning()) return;
        float size = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(size / 12f);
        float r = size / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 360f * progress, false, paint);
    }
}

/*
 * A LinearLayout that shows progress as the level of a ClipDrawable layer with id fillDrawable
 * inside its LayerDrawable background. setProgress jumps straight to a value and silently cancels
 * any running fill. animateTo fills from zero up to a target and then calls back.
 */
package pt.wm.timetoquiz.views.extended

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout

import pt.wm.timetoquiz.R

class FillAnimationLinearLayout : LinearLayout {

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    var hasTipBackground: Boolean = false
    /**
     * The drawable is looked up lazily and mutated so level and colour changes stay with this
     * view. If the background lacks that layer, the error is swallowed, null is returned, the
     * lookup is retried on each access, and all updates become no-ops.
     */
    private var clipDrawable: ClipDrawable? = null
        get() {
            if (field == null) {
                try {
                    field = (background as LayerDrawable).findDrawableByLayerId(R.id.fillDrawable).mutate() as ClipDrawable
                    field?.apply {
                        // Level is progress times 100 on ClipDrawable's 0 to 10000 scale, so
                        // progress is a percentage: 37.5 gives level 3750.
                        level = (100*currentProgress).toInt()
                    }
                } catch (e: Exception) {}
            }
            return field
        }

    fun setProgressColor(color: Int) {
        clipDrawable?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
    }

    fun setProgress(progress: Float) {
        if (isAnimating) {
            // userCancel is set before cancelling so that neither listener below runs the callback
            // of the stopped animation.
            userCancel = true
            currentAnimator?.cancel()
            isAnimating = false
        }
        currentProgress = progress
        clipDrawable?.level = (100*currentProgress).toInt()
    }
    private var currentAnimator: ValueAnimator? = null
    private var currentProgress = 0.0f
    private var isAnimating = false
    private var userCancel = false
    fun animateTo(progress: Float,
                  duration: Long,
                  callback: () -> Unit) {
        // A call made while a fill is running is ignored, and its callback never runs.
        if (isAnimating) {
            return
        }
        isAnimating = true
        userCancel = false
        // Each fill restarts from empty, not from currentProgress.
        clipDrawable?.level = 0
        currentAnimator = ValueAnimator.ofFloat(0.0f, progress)
        currentAnimator?.addUpdateListener { valueAnimator ->
            currentProgress = valueAnimator?.animatedValue as Float
            clipDrawable?.level = (100*currentProgress).toInt()
        }
        currentAnimator?.duration = duration
        currentAnimator?.interpolator = AccelerateInterpolator()
        currentAnimator?.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // The callback runs only when the fill was not stopped by setProgress.
                if (!userCancel) {
                    userCancel = false
                    callback()
                }
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                if (!userCancel) {
                    userCancel = false
                    callback()
                }
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {}

        })
        currentAnimator?.start()
    }
}

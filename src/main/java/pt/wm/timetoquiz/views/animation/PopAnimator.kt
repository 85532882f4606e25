/*
 * Pops a view by scaling both axes up to a peak and back down, in two sequential halves of the
 * given duration. An unset minimum scale falls back to the view's current scale, and an unset
 * final scale falls back to that minimum, so by default the view ends where it started.
 */
package pt.wm.timetoquiz.views.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator

import com.daimajia.androidanimations.library.BaseViewAnimator

class PopAnimator(
        private var innerDuration: Long,
        private var maxScale: Float,
        private var minScale: Float? = null,
        private var finalScale: Float? = null
) : BaseViewAnimator() {

    override fun prepare(target: View) {
        val minScaleX = minScale ?: target.scaleX
        val minScaleY = minScale ?: target.scaleY
        val finalScaleX = finalScale ?: minScaleX
        val finalScaleY = finalScale ?: minScaleY

        val growXAnimator = ObjectAnimator.ofFloat(target, "scaleX", minScaleX, maxScale)
        val growYAnimator = ObjectAnimator.ofFloat(target, "scaleY", minScaleY, maxScale)

        val shrinkXAnimator = ObjectAnimator.ofFloat(target, "scaleX", maxScale, finalScaleX)
        val shrinkYAnimator = ObjectAnimator.ofFloat(target, "scaleY", maxScale, finalScaleY)

        val growSet = AnimatorSet().apply {
            playTogether(growXAnimator, growYAnimator)
            interpolator = AccelerateInterpolator()
            // Integer division: an odd duration such as 301 ms gives 150 ms per half, so the whole
            // pop lasts 300 ms.
            duration = innerDuration / 2
        }

        val shrinkSet = AnimatorSet().apply {
            playTogether(shrinkXAnimator, shrinkYAnimator)
            interpolator = EaseOutInterpolator()
            duration = innerDuration / 2
        }

        animatorAgent.playSequentially(growSet, shrinkSet)
    }

    override fun start() {
        animatorAgent.start()
    }
}

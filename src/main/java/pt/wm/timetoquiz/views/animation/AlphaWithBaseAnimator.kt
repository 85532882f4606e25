/*
 * Fades a view's alpha from a start value to a target value, registered in the base animator's
 * set. Direction only picks the default target: 1 when fading in, 0 when fading out.
 */
package pt.wm.timetoquiz.views.animation

import android.animation.ObjectAnimator
import android.view.View

import com.daimajia.androidanimations.library.BaseViewAnimator

class AlphaWithBaseAnimator(
        private val dir: FadeDir,
        private var startAlpha: Float,
        private var targetAlpha: Float = -1f
) : BaseViewAnimator() {

    constructor(dir: FadeDir) : this(dir, -1f)

    enum class FadeDir {
        IN,
        OUT
    }

    override fun prepare(target: View) {
        // -1 marks an unset start, so the view's current alpha is read; otherwise the view is
        // forced to the given start before animating.
        if (startAlpha == -1f) {
            startAlpha = target.alpha
        } else {
            target.alpha = startAlpha
        }

        if (dir == FadeDir.IN) {
            animatorAgent.playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, if (targetAlpha == -1f) 1F else targetAlpha)
            )
        } else {
            animatorAgent.playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, if (targetAlpha == -1f) 0F else targetAlpha)
            )
        }
    }
}

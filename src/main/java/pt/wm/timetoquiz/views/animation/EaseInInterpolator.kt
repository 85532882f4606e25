package pt.wm.timetoquiz.views.animation

import android.view.animation.Interpolator

//Math functions to easen the animations
class EaseInInterpolator : Interpolator {

    /**
     * Cubic ease-in, input cubed: 0.5 gives 0.125, so motion starts slow and speeds up.
     */
    override fun getInterpolation(input: Float): Float {
        return Math.pow(input.toDouble(), 3.0).toFloat()
    }
}

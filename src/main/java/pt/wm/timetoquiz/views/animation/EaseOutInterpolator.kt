/*
 * Cubic ease-out curve that is fast at first and slows to a stop; for example, 0.5 maps to 0.875.
 */
package pt.wm.timetoquiz.views.animation

class EaseOutInterpolator : android.view.animation.Interpolator {

    override fun getInterpolation(input: Float): Float {
        return (1 - Math.pow((1 - input).toDouble(), 3.0)).toFloat()
    }
}

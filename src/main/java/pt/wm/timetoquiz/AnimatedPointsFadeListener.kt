/*
 * Hides the animated points text once an animator ends or is cancelled, by setting its alpha to
 * zero; start and repeat events do nothing.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.widget.TextView

class AnimatedPointsFadeListener(val activity: GameActivity) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {

    }

    override fun onAnimationEnd(animation: Animator)
    {
        activity.findViewById<TextView>(R.id.animatedPointsTextView).alpha = 0f
    }

    override fun onAnimationCancel(animation: Animator)
    {
        activity.findViewById<TextView>(R.id.animatedPointsTextView).alpha = 0f
    }

    override fun onAnimationStart(animation: Animator)
    {

    }
}

/*
 * After the answers' removal animation ends, sets the view to a near-zero alpha and then runs the
 * optional callback. Both steps run later on the view's message queue. The view must be a
 * ViewGroup, or the cast throws.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

class RemoveAnswersCallbackListener(val view: View, val callback: (() -> Unit)?) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {

    }

    override fun onAnimationEnd(animation: Animator)
    {
        view.post {
            (view as ViewGroup).alpha = 0.0001f
            if (callback != null) callback.invoke()
        }
    }

    override fun onAnimationCancel(animation: Animator)
    {

    }

    override fun onAnimationStart(animation: Animator)
    {

    }
}

/*
 * At the end of an answer-removal animation, sets the view to near-zero alpha and restores play.
 * Interaction is turned on, the current fragment is resumed and its buttons re-enabled, then game
 * time restarts. The callback runs only for a listener built with isLast true.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

class RemoveAnswersEndListener(val view: View, val activity: GameActivity, val isLast: Boolean, val callback: (() -> Unit)?) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {

    }

    override fun onAnimationEnd(animation: Animator)
    {
        view.post {
            (view as ViewGroup).alpha = 0.0001f
            activity.isGameUserInteractionOn = true
            // Safe calls make these two steps no-ops when there is no current fragment, while time
            // still resumes.
            activity.getCurrentFragment()?.onQuestionResumed()
            activity.getCurrentFragment()?.reEnableButtonState()
            activity.resumeGameTime()
            if (isLast && callback != null) callback.invoke()
        }
    }

    override fun onAnimationCancel(animation: Animator)
    {

    }

    override fun onAnimationStart(animation: Animator)
    {

    }
}

/*
 * Once an outgoing animation ends, swaps a question fragment into the container and slides it back
 * in, then restores play. The fragment is read from a shared ref at that moment, so whatever the
 * caller stored there last is used. It is given the question and told to skip its animations
 * before the replace transaction commits. When the 500 ms FadeInLeft on the container ends, user
 * interaction is switched back on and game time resumes.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.widget.FrameLayout

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import kotlin.jvm.internal.Ref

import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.views.fragments.SuperQuestionFragment

class FragmentSwapListener(val activity: GameActivity,
                           val fragment: Ref.ObjectRef<SuperQuestionFragment>,
                           val question: Question) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animator: Animator)
    {

    }

    override fun onAnimationEnd(animator: Animator)
    {
        val container = activity.findViewById<FrameLayout>(R.id.fragmentContainer)

        // Posted to the container's queue so the transaction runs after the ending animator's
        // callback has returned, not inside it.
        container.post {
            try {
                // Both fields are set before commit, so the fragment already carries the new
                // question when the transaction attaches it.
                fragment.element!!.skipAnimations = true
                fragment.element!!.question = question

                val newFragment = fragment.element

                val transaction = activity.supportFragmentManager.beginTransaction()

                transaction.replace(R.id.fragmentContainer, newFragment!!, newFragment.nameTag).commit()

                YoYo.with(Techniques.FadeInLeft).duration(500).withListener(object : Animator.AnimatorListener
                {
                    override fun onAnimationRepeat(animation: Animator)
                    {

                    }

                    override fun onAnimationEnd(animation: Animator)
                    {
                        activity.findViewById<FrameLayout>(R.id.fragmentContainer).post {
                            activity.isGameUserInteractionOn = true
                            activity.resumeGameTime()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator)
                    {

                    }

                    override fun onAnimationStart(animation: Animator)
                    {

                    }
                }).playOn(activity.findViewById<FrameLayout>(R.id.fragmentContainer))
            } catch (e: Exception)
            {
                // An empty ref (the !! throws) or a failed transaction closes the game screen
                // instead of leaving it without input.
                activity.finish()
            }
        }
    }

    override fun onAnimationCancel(animator: Animator)
    {

    }

    override fun onAnimationStart(animator: Animator)
    {

    }
}

/*
 * Once an outgoing animation ends, puts a new question into the fragment already held in a shared
 * ref instead of creating a transaction. The container then slides back in with a 500 ms
 * FadeInLeft. When that ends, user interaction is re-enabled and game time resumes. The path
 * matches the fragment swap in FragmentSwapListener, but the same fragment instance stays
 * attached.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.widget.FrameLayout

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import kotlin.jvm.internal.Ref

import pt.wm.timetoquiz.managers.db.models.Question
import pt.wm.timetoquiz.views.fragments.SuperQuestionFragment

class QuestionReplaceListener(val activity: GameActivity,
                              val fragment: Ref.ObjectRef<SuperQuestionFragment>,
                              val question: Question) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animator: Animator)
    {

    }

    override fun onAnimationEnd(animator: Animator)
    {
        val container = activity.findViewById<FrameLayout>(R.id.fragmentContainer)
        // Deferred with post so the question is replaced after the ending animator's callback
        // returns.
        container.post {
            try {
                fragment.element!!.replaceQuestion(question)

                YoYo.with(Techniques.FadeInLeft).duration(500).withListener(object : Animator.AnimatorListener
                {
                    override fun onAnimationRepeat(animation: Animator)
                    {

                    }

                    override fun onAnimationEnd(animation: Animator)
                    {
                        // Interaction and the timer share one posted runnable, so both restart in
                        // the same pass.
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
                // An empty ref (the !! throws) or any exception while replacing finishes the
                // activity.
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

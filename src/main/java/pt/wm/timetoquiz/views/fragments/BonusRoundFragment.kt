package pt.wm.timetoquiz.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daimajia.androidanimations.library.YoYo
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.extended.OutlineTextView
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.views.animation.PopAnimator

/**
 * Shown before the last question: pops the bonus round and double points texts in once, then
 * hands over to the final question.
 */
class BonusRoundFragment : Fragment() {

    private var hasInited: Boolean = false

    private val layoutId = R.layout.fragment_question_bonus

    /**
     * onViewCreated can run before the fragment is resumed, when doAnimation returns early; this
     * retries it once resumed.
     */
    override fun onResume() {
        super.onResume()

        if (!hasInited)
            doAnimation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for every new view, so a view created again (for example after returning from the
        // back stack) pops its texts in once more.
        hasInited = false

        view.findViewById<TextView>(R.id.bonusRoundTextView).text = R.string.bonusQuestion.localize()
        view.findViewById<OutlineTextView>(R.id.doublePointsTextView).text = R.string.doublePointsLastQuestion.localize()

        // The texts start scaled to zero so nothing shows before the pop animation starts.
        view.findViewById<TextView>(R.id.bonusRoundTextView).scaleX = 0f
        view.findViewById<TextView>(R.id.bonusRoundTextView).scaleY = 0f
        view.findViewById<OutlineTextView>(R.id.doublePointsTextView).scaleX = 0f
        view.findViewById<OutlineTextView>(R.id.doublePointsTextView).scaleY = 0f

        doAnimation()
    }

    @SuppressLint("RestrictedApi")
    private fun doAnimation() {
        // Called from onResume too, where there may be no view yet; the requireView calls below
        // need one.
        view ?: return

        // Needs a view and a resumed fragment. hasInited keeps it to one run per view.
        if (!isResumed || hasInited)
            return

        // Set before the animations start, so a resume while they run does not start a second set.
        hasInited = true

        // The bonus round sound starts with the first pop.
        YoYo.with(PopAnimator(500, 2f, 0f, 1f)).duration(500).onStart {
            MediaUtils.play("bonusRound")
        }.playOn(requireView().findViewById<TextView>(R.id.bonusRoundTextView))

        // Starts 499 ms in, just before the first pop ends, so the two pops run one after the
        // other.
        YoYo.with(PopAnimator(500, 2f, 0f, 1f)).duration(500).delay(499).onStart {
            // The double points sound plays 500 ms after this pop's start callback rather than at
            // it.
            Utils.runAfterDelay(500) {
                MediaUtils.play("doublePoints")
            }
        }.onEnd {
            // The texts stay on screen for a moment before the final question replaces this
            // fragment. Nothing happens if the fragment is no longer attached to an activity.
            Utils.runAfterDelay(1000) {
                (activity as GameActivity?)?.doFinalQuestion()
            }
        }.playOn(requireView().findViewById<OutlineTextView>(R.id.doublePointsTextView))
    }

    companion object {}
}

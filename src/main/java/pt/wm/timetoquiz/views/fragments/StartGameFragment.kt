/*
 * Plays the Lottie start animation once with a start sound, then asks GameActivity for the first
 * question when the animation ends. doAnimation is called from both onViewCreated and onResume,
 * but it only runs once the view exists and the fragment is resumed. hasInited keeps it to one run
 * per view, and only the animation's end callback does any work.
 */
package pt.wm.timetoquiz.views.fragments

import android.animation.Animator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import pt.synotor.walkmebase.utils.MediaUtils
import pt.wm.timetoquiz.GameActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.lifecycleActivity

class StartGameFragment : Fragment(), Animator.AnimatorListener {


    /**
     * Reset in onViewCreated, so a newly created view plays the animation again.
     */
    private var hasInited: Boolean = false

    private val layoutId = R.layout.fragment_question_start

    override fun onResume() {
        super.onResume()

        if (!hasInited)
            doAnimation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hasInited = false
        requireView().findViewById<LottieAnimationView>(R.id.startAnimationView).addAnimatorListener(this)
        doAnimation()
    }

    @SuppressLint("RestrictedApi")
    private fun doAnimation() {
        view ?: return

        // During the first onViewCreated the fragment is not resumed yet, so in that case onResume
        // starts the animation.
        if (!isResumed || hasInited)
            return

        hasInited = true

        // Plays the animation at 1.2 times normal speed.
        requireView().findViewById<LottieAnimationView>(R.id.startAnimationView).speed = 1.2f
        requireView().findViewById<LottieAnimationView>(R.id.startAnimationView).playAnimation()
        MediaUtils.play("start")
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    /**
     * Hands over to GameActivity on the UI thread; nothing happens if the fragment has no
     * activity.
     */
    override fun onAnimationEnd(animation: Animator?) {
        lifecycleActivity?.runOnUiThread {
            (lifecycleActivity as GameActivity?)?.doFirstQuestion()
        }
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }

    companion object {}




}

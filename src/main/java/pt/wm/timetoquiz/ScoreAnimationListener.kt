/*
 * Starts the score update 900 ms after the watched animation begins. The score text flips on its X
 * axis while the progress bar and text count from the bar's current value up to the game score.
 * When the flip ends, the animated points text is hidden. When the count ends,
 * ScoreAnimationEndListener writes the exact final values. End, cancel and repeat of the watched
 * animation do nothing.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.formatPoints
import pt.wm.timetoquiz.managers.GameManager

class ScoreAnimationListener(val activity: GameActivity) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {

    }

    override fun onAnimationEnd(animation: Animator)
    {

    }

    override fun onAnimationCancel(animation: Animator)
    {

    }

    @SuppressLint("SetTextI18n")
    private fun doNextAnimation()
    {
        // Keyframes 0, 180, 0 flip the text over and back within 300 ms.
        val textAnimator = ObjectAnimator.ofFloat(activity.findViewById<TextView>(R.id.scoreTextView), "rotationX", 0f, 180f, 0f)
        textAnimator.duration = 300L
        textAnimator.addListener(AnimatedPointsFadeListener(activity))
        textAnimator.start()

        // Counts from the bar's present progress; for example 40 to 55 steps linearly through each
        // integer over 250 ms.
        val progressAnimation = ValueAnimator.ofInt(activity.findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress, GameManager.getScore().toInt())
        progressAnimation.duration = 250L

        progressAnimation.addUpdateListener {
            activity.findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress = it.animatedValue as Int
            // The text follows the animated integer, and the maximum is read again on every frame.
            activity.findViewById<TextView>(R.id.scoreTextView).text = "${formatNumber(it.animatedValue as Int)}/${formatPoints(GameManager.maxScore())}"
        }

        progressAnimation.addListener(ScoreAnimationEndListener(activity))
        progressAnimation.interpolator = LinearInterpolator()
        progressAnimation.start()
    }

    override fun onAnimationStart(animation: Animator)
    {
        activity.findViewById<TextView>(R.id.scoreTextView).postDelayed({
            doNextAnimation()
        }, 900L)
    }
}

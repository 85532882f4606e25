/*
 * When the score count animation finishes, writes the exact values from GameManager to the
 * progress bar and the score text. This replaces whatever the last interpolated frame left on
 * screen.
 */
package pt.wm.timetoquiz

import android.animation.Animator
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.formatPoints
import pt.wm.timetoquiz.managers.GameManager

class ScoreAnimationEndListener(val activity: GameActivity) : Animator.AnimatorListener
{
    override fun onAnimationRepeat(animation: Animator)
    {

    }

    override fun onAnimationEnd(animation: Animator)
    {
        // The bar takes the score converted with toInt(), while the text below formats the
        // unconverted score.
        activity.findViewById<ContentLoadingProgressBar>(R.id.scoreProgressBar).progress = GameManager.getScore().toInt()
        activity.findViewById<TextView>(R.id.scoreTextView).text = "${formatNumber(GameManager.getScore())}/${formatPoints(GameManager.maxScore())}"
    }

    override fun onAnimationCancel(animation: Animator)
    {

    }

    override fun onAnimationStart(animation: Animator)
    {

    }
}

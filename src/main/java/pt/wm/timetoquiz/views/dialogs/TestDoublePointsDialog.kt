/*
 * Shows a full-screen dialog that keeps popping in two texts, one for the bonus question and one
 * for double points, with a sound for each. The loop runs until the dialog closes. onBuildLayout
 * shrinks both texts to scale 0, and the end of the opening animation calls doAnimation.
 * doAnimation sets the texts, waits until the double-points view has a width, and then calls
 * doViewAnimation. doViewAnimation plays both pops, hides the texts and calls doAnimation again.
 * hasInited and isAnimating stop cycles from overlapping, and stopAnimation ends the loop.
 */
package pt.wm.timetoquiz.views.dialogs

import android.app.Activity
import android.annotation.SuppressLint
import android.view.ViewTreeObserver
import android.widget.TextView
import com.daimajia.androidanimations.library.YoYo
import pt.synotor.walkmebase.colorForId
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.Utils
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.extended.OutlineTextView
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.views.animation.PopAnimator

class TestDoublePointsDialog(val activity: Activity) : BaseDialog(activity, R.style.modalDialogStyleMatchParent) {

    /**
     * True while a cycle runs; doViewAnimation does nothing until the restart resets it.
     */
    var isAnimating = false
    /**
     * Blocks doAnimation from setting up a second cycle; it is cleared just before each planned
     * restart.
     */
    var hasInited = false

    /**
     * Once set, doAnimation does nothing, so a restart already scheduled when the dialog closes
     * does not start a new cycle.
     */
    private var stopAnimation = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_question_bonus
    }

    override fun onIsOpen() {
        setCancelable(true)
    }

    override fun onBuildLayout() {
        super.onBuildLayout()

        rootView?.setBackgroundColor(R.color.backgroundColor.colorForId())

        // Both texts start at scale 0 so they stay hidden until the first pop.
        findViewById<TextView>(R.id.bonusRoundTextView)?.let {
            it.scaleX = 0f
            it.scaleY = 0f
        }

        findViewById<OutlineTextView>(R.id.doublePointsTextView)?.let {
            it.scaleX = 0f
            it.scaleY = 0f
        }
    }


    override fun onDialogInAnimationFinished() {
        super.onDialogInAnimationFinished()

        try {
            // Cleared so the first doAnimation call is not blocked.
            hasInited = false
            doAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            // Set before the dialog is released so any delayed restart finds the loop stopped.
            stopAnimation = true
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Pops both texts in, then hides them and restarts the animation until the dialog closes
    private fun doViewAnimation() {
        if (!isAnimating) {
            isAnimating = true

            YoYo.with(PopAnimator(500, 2f, 0f, 1f)).duration(500).onStart {
                findViewById<TextView>(R.id.bonusRoundTextView)?.let {
                    it.scaleX = 0f
                    it.scaleY = 0f
                }
                MediaUtils.play("bonusRound")
            }.playOn(findViewById<TextView>(R.id.bonusRoundTextView))

            // Starts 499 ms later, about when the first pop ends; its sound plays 500 ms after it
            // starts.
            YoYo.with(PopAnimator(500, 2f, 0f, 1f)).duration(500).delay(499).onStart {
                findViewById<OutlineTextView>(R.id.doublePointsTextView)?.let {
                    it.scaleX = 0f
                    it.scaleY = 0f
                }

                Utils.runAfterDelay(500) {
                    MediaUtils.play("doublePoints")
                }
            }.onEnd {
                // Timeline of one cycle: this pop ends at about 999 ms, the texts are hidden at
                // about 1499 ms, and the next cycle starts at about 1999 ms.
                Utils.runAfterDelay(500) {
                    // View changes inside the delayed callbacks go through runOnUiThread.
                    activity.runOnUiThread {
                        findViewById<TextView>(R.id.bonusRoundTextView)?.let {
                            it.scaleX = 0f
                            it.scaleY = 0f
                        }

                        findViewById<OutlineTextView>(R.id.doublePointsTextView)?.let {
                            it.scaleX = 0f
                            it.scaleY = 0f
                        }
                        Utils.runAfterDelay(500) {
                            activity.runOnUiThread {
                                hasInited = false
                                isAnimating = false
                                doAnimation()
                            }
                        }
                    }
                }
            }.playOn(findViewById<OutlineTextView>(R.id.doublePointsTextView))
        }
    }

    @SuppressLint("RestrictedApi")
    fun doAnimation() {
        if (!hasInited && !stopAnimation) {
            hasInited = true

            findViewById<TextView>(R.id.bonusRoundTextView)?.text = R.string.bonusQuestion.localize()
            findViewById<OutlineTextView>(R.id.doublePointsTextView)?.text = R.string.doublePointsLastQuestion.localize()

            // A width of 0 means the view is not laid out yet. The listener removes itself on the
            // first pass with a width, so each doAnimation call starts at most one animation.
            if ((findViewById<OutlineTextView>(R.id.doublePointsTextView)?.width ?: 0) > 0) {
                doViewAnimation()
            } else {
                findViewById<OutlineTextView>(R.id.doublePointsTextView)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if ((findViewById<OutlineTextView>(R.id.doublePointsTextView)?.width ?: 0) > 0) {
                            findViewById<OutlineTextView>(R.id.doublePointsTextView)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            doViewAnimation()
                        }
                    }
                })
            }
        }
    }

    companion object

}

/*
 * Shows the weekly podium award. The podium's own position, or the constructor position when
 * podium is null, picks the trophy image, its description and the gold amount of 300, 150 or 75. A
 * sound plays on start. Once the in-animation ends, doAnimation turns the gold container's place
 * into window coordinates, deletes the podium record and asks the delegate activity to run the
 * gold animation. Closing stays locked until a callback of that animation sets canClose, and
 * dismiss() then tells the delegate the dialog closed.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.daimajia.androidanimations.library.YoYo
import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.wm.timetoquiz.DebugActivity
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.db.models.Podium
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity

class PodiumAwardDialog(delegate: PodiumAwardDelegate?,
                        private val podium: Podium?,
                        private val position: Int = 3) : BaseDialog(delegate!!.getActivityContext(), R.style
        .modalDialogStyleMatchParentNoDim) {
    interface PodiumAwardDelegate {
        fun onPodiumAwardDelegateDialogClosed()

        fun getActivityContext(): Activity
    }

    companion object

    private var breathAnimator: YoYo.YoYoString? = null
    /**
     * Gate for onClick; it only becomes true from the first callback passed to doGoldAnimation2.
     */
    private var canClose = false
    private val _delegate = delegate
    override fun getLayoutId(): Int
        = R.layout.popup_podium_gold

    override fun onIsOpen() {

    }

    @SuppressLint("SetTextI18n")
    override fun onBuildLayout() {
        super.onBuildLayout()
        findViewById<AppCompatImageButton>(R.id.closeButton).contentDescription = R.string.close.localize()
        val image = findViewById<ImageView>(R.id.popupImageView)
        val resId: Int
        // Positions 1 and 2 get their own image, and any other value, such as 3, 0 or 5, falls to
        // the third-place image. With podium null and the default position, the dialog shows third
        // place.
        when (podium?.position ?: position) {
            1 -> resId = R.drawable.img_podium_profile_first_big
            2 -> resId = R.drawable.img_podium_profile_second_big
            else -> resId = R.drawable.img_podium_profile_third_big
        }

        image.setImageResource(resId)
        image.contentDescription = when (podium?.position ?: position) {
            1 -> R.string.firstPlace.localize()
            2 -> R.string.secondPlace.localize()
            else -> R.string.thirdPlace.localize()
        }
        findViewById<TextView>(R.id.userTotalGoldTextView).setText(App.user.goldBars.formatNumber())

        findViewById<TextView>(R.id.popupTitleTextView).setText(R.string.podium.localize())

        findViewById<TextView>(R.id.popupMessageTextView).setText(R.string.reachWeeklyPodium.localize())

        val secondPlaceGold = findViewById<TextView>(R.id.secondPlaceGoldValueTextView)
        // Uses the same position mapping as goldAmount, so the shown text matches the animated
        // amount; for example, position 2 shows 150.
        secondPlaceGold.setText(when (podium?.position ?: position) {
            1 -> 300L.formatNumber()
            2 -> 150L.formatNumber()
            else -> 75L.formatNumber()
        })

        findViewById<Button>(R.id.popupButton1).setText(R.string.great.localize())
        findViewById<Button>(R.id.popupButton1).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.closeButton).setOnClickListener(this)
    }

    /**
     * Evaluated when the dialog is constructed, from the same podium-or-position value that
     * onBuildLayout uses.
     */
    private val goldAmount: Long = when (podium?.position ?: position) {
            1 -> {
                300L
            }
            2 -> {
                150L
            }
            else -> {
                75L
            }
        }

    override fun onStart() {
        super.onStart()
        // Plays the podium sound every time onStart runs, not just the first time.
        MediaUtils.play("popUpPodium")
    }

    override fun onDialogInAnimationFinished() {
        super.onDialogInAnimationFinished()
        // Starts the gold animation only after the in-animation ends, and doAnimation reads the
        // container's position and size at that moment.
        doAnimation()
    }

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            breathAnimator?.stop()
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(view: View) {
        // Clicks on the button and the close icon are ignored until canClose is set. If the
        // delegate is neither a SuperActivity nor a DebugActivity, no animation runs and canClose
        // stays false, so these clicks never close the dialog.
        if (canClose) {
            super.onClick(view)
            cancel()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The delegate is told only after the base dismiss has run.
        _delegate?.onPodiumAwardDelegateDialogClosed()
    }

    private fun doAnimation() {
        val goldWonContainer = findViewById<LinearLayout>(R.id.userTotalGoldWonContainer)
        // Its x and y are relative to the direct parent; walking up to the decor view turns them
        // into window coordinates for the overlay animation. This assumes every ancestor is a
        // ViewGroup and the container lies under the decor view, or the cast or loop fails.
        val location = PointF(goldWonContainer.x, goldWonContainer.y)
        val window = window!!
        val rootView = window.decorView as ViewGroup
        // Add up the parent offsets until the decor view is reached
        var parentView = goldWonContainer.parent as ViewGroup
        while (parentView != rootView) {
            location.x += parentView.x
            location.y += parentView.y
            parentView = parentView.parent as ViewGroup
        }

        if (_delegate != null) {
            // The smart cast on the val _delegate lets each branch call doGoldAnimation2 on its
            // own activity type, and both branches pass the same arguments. podium?.delete() runs
            // before the animation starts and is skipped when podium is null.
            when (_delegate) {
                is SuperActivity -> {
                    podium?.delete()
                    _delegate.doGoldAnimation2(window, findViewById<ImageView>(R.id.userTotalGoldImageView),
                            location.x,
                            location.y,
                            goldWonContainer.width.toFloat(),
                            goldWonContainer.height.toFloat(),
                            findViewById<TextView>(R.id.userTotalGoldTextView),
                            goldAmount,
                            (goldAmount / 15),
                            {
                                // First callback: the only place canClose is set to true, which
                                // unlocks onClick.
                                canClose = true
                            },
                            {
                                // The second callback plays the win-gold sound.
                                MediaUtils.play("winGold")
                            }, null, true, false, goldAmount, false)
                }
                is DebugActivity -> {
                    podium?.delete()
                    _delegate.doGoldAnimation2(window, findViewById<ImageView>(R.id.userTotalGoldImageView),
                            location.x,
                            location.y,
                            goldWonContainer.width.toFloat(),
                            goldWonContainer.height.toFloat(),
                            findViewById<TextView>(R.id.userTotalGoldTextView),
                            goldAmount,
                            (goldAmount / 15),
                            {
                                canClose = true
                            },
                            {
                                MediaUtils.play("winGold")
                            }, null, true, false, goldAmount, false)
                }
            }
        }
    }
}

/*
 * A full-screen modal that offers two choices: watch a video or spend a fixed 100 gold bars. Its
 * title and description depend on didTimeEnd. onBuildLayout fills the texts and sends every click
 * to onClick. onClick turns the tap into a WatchVideoAction and passes it to the delegate, which
 * also supplies the Activity. Closing waits for the base dialog's out animation, then reports the
 * close.
 */
package pt.wm.timetoquiz.views.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import com.daimajia.androidanimations.library.YoYo

import pt.synotor.walkmebase.formatNumber
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.showError
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.utils.TestConnection
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.synotor.walkmebase.views.dialogs.PopUp
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.managers.GameManager
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.views.animation.PopAnimator

/**
 * The delegate must not be null: it is dereferenced with !! to get the Activity before the base
 * dialog is built, so a null delegate throws at construction.
 */
class WatchVideoDialog(delegate: WatchVideoDelegate?, val didTimeEnd: Boolean):
    BaseDialog(delegate!!.getActivityContext(), R.style.modalDialogStyleMatchParent) {

    interface WatchVideoDelegate {
        fun onWatchVideoAction(action: WatchVideoAction)
        fun onWatchVideoClosed()
        fun getActivityContext(): Activity
    }


    enum class WatchVideoAction {
        WATCH_VIDEO, BUY, NEED_GOLD, CLOSE
    }

    private val _delegate = delegate
    /**
     * Only success() writes this; the dialog never sets it itself.
     */
    var isSuccess = false
        private set

    /**
     * Click lock: set on each accepted click and cleared either 1000 ms later or by success().
     */
    private var didClick = false
    private var _selectedAction: WatchVideoAction = WatchVideoAction.CLOSE

    override fun getLayoutId(): Int = R.layout.popup_watch_video

    override fun onIsOpen() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GameManager.didWatchVideo()
    }

    override fun onBuildLayout() {
        super.onBuildLayout()
        rootView?.setOnClickListener(this)
        findViewById<TextView>(R.id.popupTitleTextView).text = (if (didTimeEnd) R.string.timeIsUp else  R.string.watchAVideo).localize()
        findViewById<TextView>(R.id.popupDescriptionTextView).text = (if (didTimeEnd) R.string.addMoreTime else R.string.youStillHaveAChance).localize()
        findViewById<Button>(R.id.primaryButton).text = R.string.watchAVideo.localize()
        findViewById<TextView>(R.id.useGoldTextView).text = R.string.useGold.localize()
        // The 100 shown here matches the fixed price checked and deducted in onClick.
        findViewById<TextView>(R.id.goldValueTextView).text = formatNumber(100L)
        findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()
        updateDetails()
        findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)
        findViewById<Button>(R.id.primaryButton).setOnClickListener(this)
        findViewById<TableRow>(R.id.useGoldButtonContainer).setOnClickListener (this)
    }

    /**
     * The delegate is told first and realCancel then dismisses; an exception from either is only
     * printed.
     */
    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            _delegate?.onWatchVideoClosed()
            realCancel()
        } catch (e: Exception) { e.printStackTrace() }
    }


    fun goldImageView(): ImageView {
        return findViewById(R.id.userTotalGoldVideoImageView)
    }

    fun goldTextView(): TextView {
        return findViewById(R.id.userTotalGoldVideoTextView)
    }

    private fun updateDetails() {
        findViewById<TextView>(R.id.userTotalGoldVideoTextView).text = formatNumber(App.user.goldBars)
    }

    override fun onClick(view: View) {
        // A click while locked is dropped entirely, super.onClick included. A root view click
        // takes the lock but matches no branch below.
        if (didClick) {
            return
        }
        didClick = true
        super.onClick(view)
        findViewById<TextView>(R.id.userTotalGoldVideoTextView).postDelayed ({
            didClick = false

        },1000)
        when (view.id) {
            R.id.closeButton -> {
                _selectedAction = WatchVideoAction.CLOSE

                cancel()
            }
            R.id.useGoldButtonContainer -> {
                App.user.apply {
                    // With 150 bars the action is BUY and 50 remain. With 99 it is NEED_GOLD, the
                    // balance is unchanged, and the delegate hears it at once.
                    _selectedAction = if (goldBars < 100)  WatchVideoAction.NEED_GOLD else WatchVideoAction.BUY
                    if (_selectedAction == WatchVideoAction.BUY) {
                        addGold(-100, comment = "SkipVideo")
                        // Gold is deducted before the animation, so the counter refreshed 100 ms
                        // after the start shows the new balance. The delegate hears BUY 200 ms
                        // after the 500 ms pop ends, which is still inside the lock.
                        YoYo.with(PopAnimator(500, 1.5f)).duration(500).onStart {
                            findViewById<TextView>(R.id.userTotalGoldVideoTextView).postDelayed ({
                                MediaUtils.play("WIN_GOLD")
                                findViewById<TextView>(R.id.userTotalGoldVideoTextView).text = formatNumber(App.user.goldBars)
                            }, 100)

                        }.onEnd {
                            findViewById<TextView>(R.id.userTotalGoldVideoTextView).postDelayed ({
                                _delegate?.onWatchVideoAction(_selectedAction)
                            }, 200)

                        }
                            .playOn(findViewById<TextView>(R.id.userTotalGoldVideoTextView))
                    } else {
                        _delegate?.onWatchVideoAction(_selectedAction)
                    }
                }


            }
            R.id.primaryButton -> {
                // Without a connection an error pop-up is shown and no action is sent; the lock
                // clears after 1000 ms. With a null delegate this check is skipped and the send
                // below does nothing.
                if (!TestConnection.test() && _delegate?.getActivityContext() != null) {
                    PopUp.showError(_delegate.getActivityContext(), R.string.errorNoInternet.localize(), R.string.error.localize())
                    return
                }
                _selectedAction = WatchVideoAction.WATCH_VIDEO
                _delegate?.onWatchVideoAction(_selectedAction)
            }
        }
    }

    /**
     * Stores the outcome reported by the caller and releases the click lock at once.
     */
    fun success(isSuccess: Boolean) {
        this.isSuccess = isSuccess
        didClick = false
    }
}

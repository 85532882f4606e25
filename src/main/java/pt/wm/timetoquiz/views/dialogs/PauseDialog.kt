/*
 * Shows the pause menu during a game. It localizes its texts, seeds the sound, music and vibration
 * toggles from PreferencesManager, and writes each toggle change straight back to the matching
 * preference. The close button and the leave-game button record RESUME or QUIT in selectedAction
 * and then cancel the dialog. When the out-animation finishes, that stored action goes to the
 * delegate before realCancel(). The delegate also supplies the Activity used as the dialog's
 * context.
 */
package pt.wm.timetoquiz.views.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.managers.PreferencesManager
import pt.synotor.walkmebase.views.dialogs.BaseDialog
import pt.wm.timetoquiz.R
import pt.wm.timetoquiz.views.extended.StatefulAlphaImageButton

/**
 * Acts as its own click listener and as the delegate of the three StatefulAlphaImageButtons, so
 * both plain clicks and toggle changes come back through this class.
 */
class PauseDialog(private val delegate: PauseDelegate) : BaseDialog(delegate.getActivityContext(), R.style.modalDialogStyleMatchParent), StatefulAlphaImageButton.OnButtonStateChanged {
    interface PauseDelegate {
        fun onPauseClosed(pauseAction: PauseAction)

        fun getActivityContext(): Activity
    }

    enum class PauseAction {
        RESUME,
        QUIT
    }

    override fun onIsOpen() {

    }

    override fun getLayoutId(): Int
        = R.layout.popup_pause

    @SuppressLint("SetTextI18n")
    override fun onBuildLayout() {
        super.onBuildLayout()
        rootView?.setOnClickListener(this)

        //Title
        findViewById<TextView>(R.id.popupTitleTextView).setText(R.string.pause.localize())

        //close
        findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()

        //Leave game
        findViewById<Button>(R.id.leaveGameButton).setText(R.string.leaveTheGame.localize())

        // The toggles are seeded here, before setDelegate is called below, so this first
        // setChecked has no delegate to report to and cannot write the preferences back.
        findViewById<StatefulAlphaImageButton>(R.id.soundsButton).setChecked(PreferencesManager.canPlaySound(), false)
        findViewById<StatefulAlphaImageButton>(R.id.musicButton).setChecked(PreferencesManager.canPlayMusic(), false)
        findViewById<StatefulAlphaImageButton>(R.id.vibrationButton).setChecked(PreferencesManager.canVibrate(), false)

        findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)
        findViewById<Button>(R.id.leaveGameButton).setOnClickListener(this)
        findViewById<StatefulAlphaImageButton>(R.id.musicButton).setOnClickListener(this)
        findViewById<StatefulAlphaImageButton>(R.id.soundsButton).setOnClickListener(this)
        findViewById<StatefulAlphaImageButton>(R.id.vibrationButton).setOnClickListener(this)

        findViewById<StatefulAlphaImageButton>(R.id.musicButton).setDelegate(this)
        findViewById<StatefulAlphaImageButton>(R.id.soundsButton).setDelegate(this)
        findViewById<StatefulAlphaImageButton>(R.id.vibrationButton).setDelegate(this)

    }

    override fun onDialogOutAnimationFinished() {
        super.onDialogOutAnimationFinished()
        try {
            // Reads whatever selectedAction the last button click set; with no such click it is
            // still RESUME from init. If the delegate throws, the exception is printed and
            // realCancel() is skipped.
            delegate.onPauseClosed(pauseAction = selectedAction)
            realCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the two action buttons are handled here; toggle and root-view clicks go to
     * super.onClick and nothing more, since toggle changes arrive through onButtonStateChanged.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.leaveGameButton -> {
                // The action is stored before cancel() so that it is already set when
                // onDialogOutAnimationFinished reports it.
                selectedAction = PauseAction.QUIT
                cancel()
            }
            R.id.closeButton -> {
                selectedAction = PauseAction.RESUME
                cancel()
            }
        }
    }

    private lateinit var selectedAction: PauseAction

    init {
        selectedAction = PauseAction.RESUME
    }

    /**
     * Maps each toggle id to its own preference setter; any other button id falls to the empty
     * branch and changes nothing.
     */
    override fun onButtonStateChanged(button: StatefulAlphaImageButton, state: Boolean) = when (button.id){
        R.id.soundsButton -> PreferencesManager.setCanPlaySound(state)
        R.id.musicButton -> PreferencesManager.setCanPlayMusic(state)
        R.id.vibrationButton -> PreferencesManager.setCanVibrate(state)
        else -> {}
    }
}

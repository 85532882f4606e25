package pt.synotor.walkmebase.views.dialogs

import android.app.Activity
import android.view.View

/**
 * The app-wide alert: one popup at a time, with a title, a message and up to two buttons
 * (1 is the main one, 2 the secondary), shown in a [GenericDialog]. Showing a new popup closes
 * the one on screen.
 */
object PopUp {

    private var dialog: GenericDialog? = null
    private var isHideLocked = false

    /**
     * Without these names the setters would clash on the JVM with setTitle(String) and
     * setMessage(String).
     */
    @set:JvmName("updateTitle")
    var title: String = ""
        set(value) {
            field = value
            dialog?.setTitleText(value)
        }

    @set:JvmName("updateMessage")
    var message: String = ""
        set(value) {
            field = value
            dialog?.setMessage(value)
        }

    /**
     * Shows an empty popup over the activity; set its title, message and buttons next. With no
     * activity nothing is shown.
     */
    fun show(activity: Activity?): PopUp {
        // Unlocked first, or a locked popup would stay open under the new one.
        isHideLocked = false
        // The previous popup closes at once, without fading.
        hide(true)
        title = ""
        message = ""
        if (activity != null) {
            // With no activity the dialog stays null: title and message are only stored, and
            // buttons are dropped.
            dialog = GenericDialog(activity).also { it.showDialog(activity) }
        }
        return this
    }

    fun setTitle(title: String): PopUp {
        this.title = title
        return this
    }

    fun setMessage(message: String): PopUp {
        this.message = message
        return this
    }

    /**
     * @param buttonOption 1 for the main button, 2 for the secondary one.
     */
    fun setButtonTextAndListener(text: String, listener: (View) -> Unit, buttonOption: Int): PopUp {
        // Without a dialog the button is not stored anywhere.
        dialog?.setTextAndListenerForButton(text, listener, buttonOption)
        return this
    }

    /**
     * While locked, [hide] leaves the popup on screen.
     */
    fun lockHide(lock: Boolean): PopUp {
        isHideLocked = lock
        return this
    }

    /**
     * Closes the popup: fading out, or at once when [immediately] is true (before leaving the
     * screen or showing another popup). Does nothing while hiding is locked.
     */
    fun hide(immediately: Boolean = false) {
        if (isHideLocked) return
        val current = dialog ?: return
        // Cleared before closing, so a popup shown during the fade-out is not touched by this one.
        dialog = null
        if (immediately) current.dismiss() else current.cancel()
    }
}

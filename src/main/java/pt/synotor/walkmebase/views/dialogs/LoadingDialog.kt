package pt.synotor.walkmebase.views.dialogs

import android.app.Activity
import android.graphics.Color
import pt.synotor.walkmebase.R

/**
 * A full-screen wait spinner that blocks the screen under it. [hide] fades it out and then tells
 * the delegate how the wait ended.
 *
 * @param transparent True leaves the screen under the spinner undimmed.
 */
class LoadingDialog(private val delegate: LoadingDialogDelegate, private val transparent: Boolean = false) :
    BaseDialog(delegate.getActivityContext(), android.R.style.Theme_Translucent_NoTitleBar) {

    interface LoadingDialogDelegate {
        fun getActivityContext(): Activity

        /**
         * Called once the dialog has faded out, with the value given to [hide].
         */
        fun onLoadingClose(success: Boolean)
    }

    /**
     * Written by hide, read once the fade-out ends.
     */
    private var closedWithSuccess = false

    override fun getLayoutId(): Int = R.layout.popup_loading

    override fun onIsOpen() {}

    override fun onBuildLayout() {
        if (transparent) findViewById<android.view.View>(R.id.loadingView).setBackgroundColor(Color.TRANSPARENT)
    }

    fun hide(success: Boolean) {
        // Stored before cancel() so the fade-out's end reports this value.
        closedWithSuccess = success
        cancel()
    }

    override fun onDialogOutAnimationFinished() {
        realCancel()
        // The dialog is closed before the delegate hears of it.
        delegate.onLoadingClose(closedWithSuccess)
    }
}

/*
 * Keeps one app-wide loading dialog. show() first hides the current dialog, then builds a new one
 * from an owner that is either a LoadingDialogDelegate or an Activity. A plain Activity is wrapped
 * in a delegate that ignores close events.
 */
package pt.wm.timetoquiz.utils

import android.app.Activity

import pt.synotor.walkmebase.views.dialogs.LoadingDialog
import pt.synotor.walkmebase.views.dialogs.LoadingDialog.LoadingDialogDelegate

object LoadingIndicator {
    private var loadingDialog: LoadingDialog? = null

    fun show(owner: Any?) {
        hide()
        var loadingActivity: Activity? = null
        var loadingDelegate: LoadingDialogDelegate? = null
        if (owner is LoadingDialogDelegate) {
            loadingDelegate = owner
            loadingActivity = owner.getActivityContext()
        } else if (owner is Activity) {
            loadingActivity = owner
            loadingDelegate = object : LoadingDialogDelegate {
                override fun getActivityContext(): Activity
                    = owner

                override fun onLoadingClose(success: Boolean) {}
            }
        }
        // Any other owner, or a delegate without an activity, leaves no dialog stored, so a later
        // hide() does nothing.
        if (loadingActivity == null || loadingDelegate == null) {
            loadingDialog = null
            return
        }
        LoadingDialog(loadingDelegate, true).also {
            loadingDialog = it
            it.showDialog(loadingActivity)
        }
    }

    fun hide(success: Boolean = false) {
        try {
            // Errors while hiding are swallowed, and the reference is kept until the next show().
            loadingDialog?.hide(success)
        } catch (e: Exception) {
        }
    }
}

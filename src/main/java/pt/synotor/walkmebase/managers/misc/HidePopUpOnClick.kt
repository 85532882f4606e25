/*
 * Singleton click listener that hides the shared PopUp, ignoring the clicked view.
 */
package pt.synotor.walkmebase.managers.misc

import android.view.View
import pt.synotor.walkmebase.views.dialogs.PopUp

internal object HidePopUpOnClick : (View) -> Unit {
    override fun invoke(view: View) {
        PopUp.hide()
    }
}

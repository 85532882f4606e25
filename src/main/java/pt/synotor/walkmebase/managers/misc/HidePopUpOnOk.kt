/*
 * Singleton OK-button listener that hides the shared PopUp; the view is ignored.
 */
package pt.synotor.walkmebase.managers.misc

import android.view.View
import pt.synotor.walkmebase.views.dialogs.PopUp

internal object HidePopUpOnOk : (View) -> Unit {
    override fun invoke(view: View) {
        PopUp.hide()
    }
}

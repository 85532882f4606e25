package pt.synotor.walkmebase.views.dialogs

import androidx.annotation.LayoutRes

/**
 * What every dialog supplies to [BaseDialog].
 */
interface SuperDialog {

    /**
     * The layout [BaseDialog] inflates as the dialog's content.
     */
    @LayoutRes
    fun getLayoutId(): Int
}
